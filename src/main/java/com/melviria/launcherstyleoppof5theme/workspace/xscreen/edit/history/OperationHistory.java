/*
 * Keeps an undo/redo history of method calls as a process-wide singleton. A method records itself
 * by calling addOperate with its parameter types, the arguments that undo it and the arguments
 * that redo it. The caller's name is read from the stack trace and resolved by reflection to a
 * public method on the target's class. undo and redo move a cursor through the list and call that
 * same method again with the stored arguments, setting a replaying flag so the replayed call's own
 * addOperate is ignored. Recording a new operation discards everything after the cursor, and only
 * that path notifies the listener.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history;

import android.util.Log;

import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class OperationHistory {
    public static OperationHistory instance;

    /**
     * One recorded call: args are passed on undo and resultArgs on redo, and a null parameterTypes
     * means the method takes no arguments.
     */
    class Operation {
        public Object target;
        public Class<?>[] parameterTypes;
        public Method method;
        public Object[] args;
        public Object[] resultArgs;

        public Operation(Object target, Method method, Class<?>[] parameterTypes, Object[] args, Object[] resultArgs) {
            this.target = target;
            this.method = method;
            this.parameterTypes = parameterTypes;
            this.args = args;
            this.resultArgs = resultArgs;
        }

        /**
         * As an inner class it sets the outer replaying flag, so addOperate calls made by the
         * invoked method are skipped; exceptions from the call are swallowed so the flag is
         * cleared afterwards even when the call fails.
         */
        public void invokeWithArgs() {
            replaying = true;
            if (parameterTypes == null) {
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    // a failed replay is ignored
                }
            } else {
                try {
                    method.invoke(target, args);
                } catch (Exception e) {
                    // a failed replay is ignored
                }
            }
            replaying = false;
        }

        public void invokeWithResults() {
            replaying = true;
            if (parameterTypes == null) {
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    // a failed replay is ignored
                }
            } else {
                try {
                    method.invoke(target, resultArgs);
                } catch (Exception e) {
                    // a failed replay is ignored
                }
            }
            replaying = false;
        }
    }

    private ArrayList<Operation> operations = new ArrayList<Operation>();
    /**
     * Cursor to the last applied operation; null means none is applied, either because the list is
     * empty or because everything has been undone.
     */
    private Operation current = null;
    private boolean replaying = false;
    private boolean recording = false;

    public interface HistoryListener {
        public void onHistoryChanged();
    }

    private HistoryListener listener;

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    private OperationHistory() {
    }

    synchronized public static OperationHistory getInstance() {
        if (instance == null) {
            instance = new OperationHistory();
        }
        return instance;
    }

    public boolean isReplaying() {
        TaskRunner.checkThread();
        return replaying;
    }

    public void clear() {
        TaskRunner.checkThread();
        operations.clear();
        current = null;
        recording = false;
        replaying = false;
    }

    /**
     * Returns false without changing state when recording is already on; endRecording clears the
     * flag no matter which caller started it.
     */
    public boolean beginRecording() {
        boolean ret;
        TaskRunner.checkThread();
        if (recording) {
            ret = false;
        } else {
            recording = true;
            ret = true;
            Log.i("XScreen", "Add history begin");
        }
        return ret;
    }

    public void endRecording() {
        TaskRunner.checkThread();
        recording = false;
        Log.i("XScreen", "Add history end");
    }

    public void addOperate(Object target, Class<?>[] parameterTypes, Object[] args, Object[] resultArgs) {
        TaskRunner.checkThread();
        // Calls made by a replayed method during undo or redo are not recorded again.
        if (replaying) {
            return;
        }
        // name of the method that called addOperate, the frame after addOperate's own (the frames
        // above it differ between VMs); it is looked up again for replay
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int frame = 0;
        while (frame < stack.length - 1 && !"addOperate".equals(stack[frame].getMethodName())) {
            frame++;
        }
        String funcName = stack[frame + 1].getMethodName();
        String methodName = target.getClass().getSimpleName() + " : " + funcName;
        String logStr = methodName + "(";
        // args and resultArgs must be non-null arrays, since both are iterated here to build the
        // log line.
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                logStr += "null";
            } else {
                logStr += args[i].toString();
            }
            if (i != args.length - 1) {
                logStr += ", ";
            }
        }
        logStr += " -> ";
        for (int i = 0; i < resultArgs.length; i++) {
            if (resultArgs[i] == null) {
                logStr += "null";
            } else {
                logStr += resultArgs[i].toString();
            }
            if (i != resultArgs.length - 1) {
                logStr += ", ";
            }
        }
        logStr += ")";
        Log.i("XScreen", "Add history " + logStr);

        Method method = null;
        if(parameterTypes!=null){
            try {
                // getMethod finds only public methods, so the recording method must be public and
                // its parameters must match parameterTypes exactly; otherwise nothing is recorded.
                method = target.getClass().getMethod(funcName, parameterTypes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            try {
                method = target.getClass().getMethod(funcName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (method == null) {
            Log.i("XScreen", "addOperate find not function");
            return;
        }

        int count = operations.size();
        if (current != null) {
            // drop the operations that were undone before this one is added
            ArrayList<Operation> remainder = new ArrayList<Operation>();
            // Example: with [A, B, C] and current A after two undos, B and C are removed, and
            // adding D yields [A, D] with current D.
            int i = operations.indexOf(current);
            for (i++; i < count; i++) {
                remainder.add(operations.get(i));
            }
            operations.removeAll(remainder);
        } else {
            // A null cursor means every operation was undone, so the whole list is replaced.
            operations.clear();
        }
        operations.add(new Operation(target, method, parameterTypes, args, resultArgs));
        current = operations.get(operations.size()-1);

        if (listener != null) {
            listener.onHistoryChanged();
        }
    }

    public boolean canUndo() {
        TaskRunner.checkThread();
        return current != null;
    }

    public void undo() {
        TaskRunner.checkThread();

        if (current != null) {
            // Undo replays the recorded method with args and then steps the cursor back one;
            // undoing the first operation leaves the cursor null.
            current.invokeWithArgs();
            int index = operations.indexOf(current) - 1;
            if (index < 0) {
                current = null;
            } else {
                current = operations.get(index);
            }
        }
    }

    public boolean canRedo() {
        TaskRunner.checkThread();
        // With [A, B, C]: a null cursor can redo because the list is non-empty, current B can
        // redo, and current C cannot.
        return current == null ? operations.size() > 0 : operations.indexOf(current)!=operations.size()-1;
    }

    public void redo() {
        TaskRunner.checkThread();

        if (current == null) {
            if (operations.size() > 0) {
                // From the null cursor, redo reapplies the first operation.
                current = operations.get(0);
            }
        } else {
            int index = operations.indexOf(current);
            if (index != operations.size() - 1) {
                current = operations.get(index + 1);
            } else {
                return;
            }
        }

        if (current != null) {
            // The cursor is moved first, then the newly current operation is replayed with
            // resultArgs.
            current.invokeWithResults();
        }
    }
}
