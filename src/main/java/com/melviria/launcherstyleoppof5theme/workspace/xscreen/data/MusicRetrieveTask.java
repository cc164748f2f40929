/*
 * Loads songs through an XMusicRetriever on AsyncTask's background thread, then calls the
 * listener's onRetrieved on the main thread from onPostExecute. doInBackground and onPostExecute
 * only delegate to the protected hooks retrieveInBackground and notifyFinished, so subclasses can
 * replace either step.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.os.AsyncTask;

public class MusicRetrieveTask extends AsyncTask<Void, Void, Void> {
    private RetrieveListener listener;
    private XMusicRetriever retriever;

    public MusicRetrieveTask(XMusicRetriever retriever, RetrieveListener listener) {
        this.retriever = retriever;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        return retrieveInBackground(arg0);
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyFinished(result);
    }

    protected Void retrieveInBackground(Void... arg0) {
        retriever.loadSongs();
        return null;
    }

    protected void notifyFinished(Void result) {
        listener.onRetrieved();
    }


    public static interface RetrieveListener {
        public void onRetrieved();
    }
}
