/*
 * Holds the in-memory list of launchable app entries, keeps it in step with the app database
 * through AppInfoDao, and tells registered LoadCallback observers what changed. Package events
 * arrive as lists of package names. The ...ByPackageName methods query launcher activities through
 * PackageUtils, split the results into new, existing and stale entries, and pass them to addApps,
 * refreshApps or updateApps, and removeApps. Each of those changes the list first, then writes the
 * database, and only then posts an ADD, UPDATE or DELETE notice through TaskRunner.postTask.
 * Lookups match entries by id, component, package or state, and can fall back to another app of
 * the same DefaultAppRegistry category; launchApp also updates launch counts and the
 * newly-installed flag.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.database.AppInfoDao;
import com.melviria.launcherstyleoppof5theme.common.database.FolderDao;
import com.melviria.launcherstyleoppof5theme.common.database.LauncherDataAccess;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.defaultapps.DefaultAppRegistry;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用户安装的app相关信息管理类,单例
 */
public class AppManager implements Request{
	// The AppManager instance
    private static AppManager instance;
    /**
     * Counts launches of apps other than the launcher, modulo 100. Starting at -1 makes the first
     * launch land on 0, so the value reaches 99 on the 100th launch and again every 100 launches
     * after that.
     */
    private static int launchCounter = -1;

    // The list stores the whole User installed app data
    private List<AppInfo> apps = new CopyOnWriteArrayList();

    // The list stores the observers for the manager
    private List<LoadCallback> observers = new ArrayList<LoadCallback>();

    //A reference to the default apps registry
    private DefaultAppRegistry componentCache;

    /**
     * Private constructor.
     */
    private AppManager() {
        if(Logger.isEnabled()){
    	    Logger.debug(getClass(), "new", null);
        }
        // Built once, with the application instance, and reused by every equivalent-app lookup in
        // findEquivalentApp.
        componentCache = new DefaultAppRegistry(LauncherApplication.getInstance() );
    }

    /**
     * Get the AppManager instance.
     *
     * @return AppManager instance
     */
    public static AppManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // class lock, stops a thread that waited on the lock from building a second instance.
        if (instance == null) {
        	synchronized (AppManager.class) {
        		if (instance == null) {
        			instance = new AppManager();
        		}
			}
        }
        return instance;
    }

    /**
     * Attach the LoadCallback to the manager. <br>
     * The manager will update the observers when the load finished or
     * the data updated.
     *
     * @param observer LoadCallback
     */
    public void addObserver(LoadCallback observer){
    	// A null observer and one already registered are ignored, so each observer is called at
    	// most once per notice.
    	if(observer != null && !observers.contains(observer)){
    		if(Logger.isEnabled()){
    			Logger.debug(getClass(), "attach", "observer=" + observer);
    		}
    		observers.add(observer);
    	}
    }

    /**
     * Detach the observer from the manager.
     * @param observer LoadCallback
     */
    public void removeObserver(LoadCallback observer){
        // Removing an observer that was never added leaves the list unchanged.
        if(observer != null){
        	if(Logger.isEnabled()){
				Logger.debug(getClass(), "detach", "observer=" + observer);
			}
            observers.remove(observer);
        }
    }

    /**
     * Notice all the observers when the data updated.
     * @param pActionType indicate the reason of the update
     */
    public void notifyObservers(ActionType pActionType, List pUpdatedObjects) {
        // Observers are called in registration order on the calling thread. The mutators reach
        // here through tasks posted to TaskRunner, while launchApp calls it directly.
        for ( LoadCallback observer : observers ){
            observer.onLoaded(this, pActionType, pUpdatedObjects);
        }
    }

    /**
     * Get the AppInfo through its id.
     *
     * @param pId app id
     * @return AppInfo
     */
    public AppInfo getAppById(int pId) {
        // Linear scan in list order: the first entry with the id wins, and null means no entry has
        // it.
        for (AppInfo app : apps) {
            if (pId == app.getId()) {
                return app;
            }
        }
        return null;
    }
    
    /**
     * Get the AppInfo through its id and the state is Available
     *
     * @param pId app id
     * @return AppInfo
     */
    public AppInfo getAvailableAppById(int pId) {
    	AppInfo appInfo = getAppById(pId);
    	// Only state 1 counts as available here; an entry in any other state is reported as null,
    	// the same as a missing id.
    	if(appInfo == null || appInfo.getState() != 1){
    		return null;
    	}else{
    	    return appInfo;	
    	}
    }

    /**
     * @param pComponentName ComponentName
     * @return AppInfo
     */
    public AppInfo getAppByComponent(ComponentName pComponentName) {
        for (AppInfo app : apps) {
            ComponentName currentComponentName = app.getComponentName();

            // Entries with a null component, package or class are skipped, and a null argument
            // matches nothing, so the result is then null. Matching compares the package and class
            // name strings rather than using ComponentName.equals.
            if (pComponentName != null  && currentComponentName != null &&
                    currentComponentName.getPackageName() != null && currentComponentName.getClassName() != null ){
                if ( (currentComponentName.getPackageName()).equals(pComponentName.getPackageName()) &&
                     (currentComponentName.getClassName()).equals(pComponentName.getClassName())){
                    return app;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the exact match when it exists and has state 1. When pAllowEquivalentComponent is
     * set and the match is missing or not in state 1, an app of the same category is tried. If
     * none is found, the original result is returned, which may be null or an entry that is not
     * available.
     */
    public AppInfo findAppByComponent(ComponentName pComponentName, boolean pAllowEquivalentComponent) {
        AppInfo appInfo  = getAppByComponent( pComponentName );
        if ( pAllowEquivalentComponent &&
            (pComponentName != null ) && 
            (appInfo == null || appInfo.getState() != 1 )){
        	//try to find an equivalent component
        	AppInfo equivalentAppInfo = findEquivalentApp(pComponentName);
        	if(equivalentAppInfo != null){
        		appInfo = equivalentAppInfo;
        	}
        }
        return appInfo;
    }
    
    /**
     * Returns the given entry unless it has a component, its state is not 1, and an equivalent app
     * exists. Null input gives null.
     */
    public AppInfo getEquivalentApp(AppInfo pAppInfo){
    	AppInfo equivalentApp = pAppInfo;
    	if(pAppInfo!=null){
    		ComponentName pComponentName = pAppInfo.getComponentName();
    		if(pComponentName != null){
    			if(pAppInfo.getState() != 1){
    				//Equivalent components
    				AppInfo equiApp = findEquivalentApp(pComponentName);
    				if(equiApp != null){
    					equivalentApp = equiApp;
    				}
    			}
    		}
    	}
    	return equivalentApp;
    }
    
    /**
     * The category comes from DefaultAppRegistry.resolveCategory; 0 means no category and ends the
     * search with null. Otherwise a snapshot of the list is scanned, and the first other entry
     * whose category is equal and non-zero is returned, whatever its state. Example: the argument
     * resolves to 3 and the list holds X (0), Y (3), Z (3); Y is returned.
     */
    private AppInfo findEquivalentApp(ComponentName pComponentName){
    	AppInfo appInfo = null;
    	if(pComponentName == null){
    		return appInfo;
    	}
        int category = componentCache.resolveCategory( pComponentName.getPackageName(), pComponentName.getClassName() );
	    if ( category != 0 ){
		    // This local list shadows the field. getInstance() is this same singleton, so the list
		    // is a snapshot of the same entries.
		    List<AppInfo> apps = getInstance().getAppsCopy();
		    Iterator<AppInfo> it = apps.iterator();
		    AppInfo app = null;
		    while( it.hasNext() ){
		        app = it.next();
		        ComponentName currentComponentName = app.getComponentName();
		        
		        // Skip the same AppInfo because we know it does not exist anymore.
		        if ( pComponentName.equals(currentComponentName)){
		            continue;
		        }
		        int currentCategory = componentCache.resolveCategory( currentComponentName.getPackageName(), currentComponentName.getClassName() );
		        if (currentCategory != 0 ){
		            if (category == currentCategory) {
		                return app;
		            }
		        }
		    }
		}
	    return appInfo;
    }

    /**
     * Get all the AppInfo through its package name. <br>
     * In some cases, there are more than one ComponnetName in a package.
     * @param pPackageName package name
     * @return List<AppInfo>
     */
    public List<AppInfo> getAppsByPackage(String  pPackageName ){
        List<AppInfo> appDataList = null;
        // A null package gives null, while a package with no entries gives an empty list.
        if ( pPackageName == null ){
        	 appDataList = null;
        }else{
        	appDataList = new ArrayList();
            Iterator<AppInfo> it = apps.iterator();
            AppInfo app = null;
            while( it.hasNext() ){
                app = it.next();
                if (pPackageName.equals(app.getPackageName())){
                    appDataList.add( app );
                }
            }
        }
        return appDataList;
    }

    /**
     * Returns the first entry of the package in list order, or null when none matches. The
     * argument is not null-checked.
     */
    public AppInfo getFirstAppByPackage(String pPackageName){
        AppInfo appData = null;
        Iterator<AppInfo> it = apps.iterator();
        AppInfo app = null;
        while( it.hasNext() ){
            app = it.next();
            if ( pPackageName.equals(app.getPackageName())){
                appData = app;
                break;
            }
        }
        return appData;
    }

    /**
     * Set all the AppInfo data to AppManager and don't notice observers. <br>
     * Only use in the initialization of the apps.
     * @param pAppList List<AppInfo>
     */
    public void setApps(List<AppInfo> pAppList) {
    	// Replaces the whole list without writing to the database or notifying observers.
    	TaskRunner.checkThread();
    	if(Logger.isEnabled()){
    		for(AppInfo app: pAppList){
    			Logger.debug(getClass(), "setApps", "--" + app);
        	} 
    	}
    	this.apps.clear();
        this.apps.addAll(pAppList);
    }

    /**
     * Add the list of created AppInfo into manager, save in the database and notice the observers.
     * @param pAppList
     */
    public void addApps(final List<AppInfo> pAppList){
        if (Logger.isEnabled()){
            Logger.debug(getClass(), "addApps", "addAppList=" + pAppList );
        }
        TaskRunner.checkThread();
        // A null or empty list does nothing: no database write and no notice. Entries are appended
        // without a duplicate check; addAppsByPackageName filters with contains before calling
        // this.
        if ( pAppList != null && pAppList.size() > 0 ){
            this.apps.addAll(pAppList);
            new AppInfoDao(LauncherApplication.getInstance().getContentResolver()).bulkInsertAppInfos(pAppList);

            TaskRunner.postTask(new Runnable() {
                @Override
                public void run() {
                    // The notice carries the caller's list object itself, so changes made to it
                    // after the call are also seen by observers.
                    notifyObservers(ActionType.ADD, pAppList);
                }
            });
        }
    }

    /**
     * Single-entry form of addApps: it appends, inserts one row and posts ADD with a one-element
     * list. It makes no duplicate check.
     */
    public void addApp(final AppInfo pAppInfo){
        if (Logger.isEnabled()){
            Logger.debug(getClass(), "addApps", "app=" + pAppInfo);
        }
        if ( pAppInfo!= null ){
            this.apps.add(pAppInfo);
            new AppInfoDao(LauncherApplication.getInstance().getContentResolver()).insertAppInfo(pAppInfo);

            final List<AppInfo> l = new ArrayList<AppInfo>(1);
            l.add(pAppInfo);

            TaskRunner.postTask(new Runnable() {
                @Override
                public void run() {
                    notifyObservers(ActionType.ADD, l);
                }
            });
        }
    }

    /**
     * Create added AppInfo with the given list of package and add them to the manager.
     * @param pContext Context
     * @param pPackageList List<String>
     */
    public void addAppsByPackageName( Context pContext, List<String> pPackageList ){
        if (Logger.isEnabled()){
            Logger.debug(getClass(), "addAppsByPkgName", "packageList=" + pPackageList );
        }

        // A package may yield several launcher activities and so several entries; a package with
        // none is skipped. Every created entry is flagged as newly installed, then split by
        // AppInfo.equals against the stored list. Unknown entries go to addApps, and known ones go
        // to refreshApps, which copies the fresh data onto the stored entry.
        if ( pPackageList != null && pPackageList.size() > 0 ){
            List<AppInfo> existApps = new ArrayList<AppInfo>();
            List<AppInfo> newApps = new ArrayList<AppInfo>();
            for (String pkg : pPackageList) {
                List<ResolveInfo> resolves = PackageUtils.queryLauncherActivitiesForPackage(pContext, pkg);
                if(resolves == null || resolves.size() == 0){
                    continue;
                }
                for(ResolveInfo res : resolves){
                    AppInfo appInfo = PackageUtils.createAppItem(pContext, res);
                    appInfo.setNewInstalled(true);
                    if(this.apps.contains(appInfo)){
                    	existApps.add(appInfo);
                    }else{
                    	newApps.add(appInfo);
                    }
                }
            }
            
            if(newApps.size() > 0){
            	this.addApps(newApps);
            }
            
            if (existApps.size() > 0){
            	refreshApps(pContext, existApps);
            }
        }
    }

    /**
     * Uses the same split as addAppsByPackageName, but created entries are not flagged as newly
     * installed. Known entries go through updateApps, so no last-modified check is made. Null or
     * empty input does nothing.
     */
    public void addAvailableAppsByPackageName(Context pContext, List<String> pPackageList ){
        if (pPackageList != null && pPackageList.size() >0 ){
            if (Logger.isEnabled()){
                Logger.debug(getClass(), "availableAppsByPkgName", "packageList=" + pPackageList);
            }
            List<AppInfo> existApps = new ArrayList<AppInfo>();
            List<AppInfo> newApps = new ArrayList<AppInfo>();
            for (String pkg : pPackageList) {
                List<ResolveInfo> resolves = PackageUtils.queryLauncherActivitiesForPackage(pContext, pkg);
                if(resolves == null || resolves.size() == 0){
                    continue;
                }
                for(ResolveInfo res : resolves){
                	AppInfo appInfo = PackageUtils.createAppItem(pContext, res);
                    if(this.apps.contains(appInfo)){
                    	existApps.add(appInfo);
                    }else{
                    	newApps.add(appInfo);
                    }
                }
            }
            
            if(newApps.size() > 0){
            	this.addApps(newApps);
            }
            
            if (existApps.size() > 0){
            	updateApps(existApps);
            }
            
        }
    }

    /**
     * Mark the AppInfo with received packages as unavailable and remove the ResolveInfo,
     * Notice the observers at the same time.
     * @param pContext Context
     * @param pPackageList  List<String>
     */
    public void markUnavailableByPackageName(Context pContext, List<String> pPackageList ) {
    	TaskRunner.checkThread();
        if (Logger.isEnabled()){
            Logger.debug(getClass(), "unAvailableAppsByPkgName", "packageList=" + pPackageList);
        }

        // Entries are not removed from the list. Each entry of a listed package gets state 2,
        // loses its ResolveInfo and is written back through updateScreenItemListPositions. A
        // package listed twice collects its entries twice, and an UPDATE notice is posted even
        // when nothing matched.
        final List<AppInfo> unavilableApps = new ArrayList<AppInfo>();
        for( String pkg : pPackageList ){
            for (int i = 0; i < apps.size(); i++){
                AppInfo appData = apps.get(i);
                if ( pkg.equals(appData.getPackageName()) ){
                    unavilableApps.add(appData);
                }
            }
        }
        for(AppInfo app : unavilableApps){
        	 //mark the app to unavailable
            app.setState(2);
            //remove the resolveInfo
            app.setResolveInfo(null);
        }
        new AppInfoDao(LauncherApplication.getInstance().getContentResolver()).updateScreenItemListPositions(unavilableApps);

        TaskRunner.postTask(new Runnable() {
            @Override
            public void run() {
                notifyObservers(ActionType.UPDATE, unavilableApps);
            }
        });
    }

    /**
     * Passes a snapshot of every entry, so each stored entry matches itself. The net effect is
     * that all entries are written to the database again and one UPDATE is posted for them.
     */
    public void reloadApps(){
        updateApps(getAppsCopy());
    }

    /**
     * The AppInfo with the same component name as the apps in the received list will be replaced.
     * Notice the observers and update the data in the database.
     * @param pAppList List<AppInfo>
     */
    public void updateApps(List<AppInfo> pAppList) {
        updateAppInfos(pAppList, true);
    }

    /**
     * With pDoNotify false, the changes are saved to the database but no notice is posted.
     */
    public void updateAppInfos(List<AppInfo> pAppList, boolean pDoNotify){
    	TaskRunner.checkThread();
        if ( pAppList != null && pAppList.size() > 0 ){
            if (Logger.isEnabled()){
                Logger.debug(getClass(), "updateApps", "appInfoList=" + pAppList );
            }

            final 	List<AppInfo> updatedApps = new ArrayList<AppInfo>();
            // For each incoming entry, every stored entry equal to it takes its data; incoming
            // entries with no stored match are dropped, not added. The hidden flag is read before
            // copyFrom and set back afterwards, so an update never changes whether a stored app is
            // hidden.
            for( int index = 0; index < pAppList.size(); index++ ){
                AppInfo other = pAppList.get(index);
                for (int i = 0; i < apps.size(); i++){
                    AppInfo appData = apps.get(i);
                    if ( appData.equals(other) ){
                        boolean hidden = appData.isHidden();
                        appData.copyFrom(other);
                        appData.setHidden(hidden);
                        updatedApps.add(appData);
                    }
                }
            }
            // Only the stored entries that matched are written. The notice carries these stored
            // objects, not the incoming ones.
            new AppInfoDao(LauncherApplication.getInstance().getContentResolver()).updateScreenItemListPositions(updatedApps);

            if(pDoNotify){
	            TaskRunner.postTask(new Runnable() {
	                @Override
	                public void run() {
	                	notifyObservers(ActionType.UPDATE, updatedApps);
	                }
	            });
            }
        }
    }
    
    /**
     * Works like updateAppInfos with a notice, and also checks the package's last-modified time
     * for each matched entry.
     */
    public void refreshApps(Context pContext, List<AppInfo> pAppList){
    	TaskRunner.checkThread();
        if ( pAppList != null && pAppList.size() > 0 ){
            if (Logger.isEnabled()){
                Logger.debug(getClass(), "updateApps", "appInfoList=" + pAppList );
            }

            final List<AppInfo> updatedApps = new ArrayList<AppInfo>();
            for( int index = 0; index < pAppList.size(); index++ ){
                AppInfo other = pAppList.get(index);
                for (int i = 0; i < apps.size(); i++){
                    AppInfo appData = apps.get(i);
                    if ( appData.equals(other) ){
                        boolean hidden = appData.isHidden();
                        appData.copyFrom(other);
                        appData.setHidden(hidden);
                        // A package modified after its install time counts as newly installed
                        long lastUpdateTime = PackageUtils.getPackageLastModified(pContext, appData.getPackageName());
                        // Example: an install time of 1000 and a last-modified time of 5000 set
                        // the flag. Equal times leave the flag as copyFrom left it.
                        if (lastUpdateTime > appData.getInstallDateTime()){
                            appData.setNewInstalled(true);
                        }
                        updatedApps.add(appData);
                    }
                }
            }
            new AppInfoDao(LauncherApplication.getInstance().getContentResolver()).updateScreenItemListPositions(updatedApps);
            TaskRunner.postTask(new Runnable() {
                @Override
                public void run() {
                	notifyObservers(ActionType.UPDATE, updatedApps);
                }
            });
        }
    }
    
    /**
     * Reconciles the stored entries with the package manager, one package at a time. A null
     * package list is not checked.
     */
    public void refreshAppsByPackageName(Context pContext, List<String> pPackageList ){
        if (Logger.isEnabled()){
            Logger.debug(getClass(), "updateAppsByPkgName", "packageList=" + pPackageList);
        }

        List<AppInfo> existingApps = new ArrayList<AppInfo>();
        List<AppInfo> adds = new ArrayList<AppInfo>();
        List<AppInfo> deletions = new ArrayList<AppInfo>();

        for( String pkg : pPackageList ){
            // Query the launcher activities of the package
            List<ResolveInfo> resolveInfos = null;
            resolveInfos = PackageUtils.queryLauncherActivitiesForPackage(pContext, pkg);
            // A null query result becomes an empty list, so every stored entry of that package
            // ends up among the deletions.
            if( resolveInfos == null ){
                resolveInfos = Collections.emptyList();
            }

            // Narrowed below to this package. Every match found later is taken out of it, so
            // whatever is left at the end is stale.
            List<AppInfo> allApps = new ArrayList<AppInfo>(apps);

            // Keep only the AppInfos of this package in the copy.
            Iterator<AppInfo> appDataRemovalIterator = allApps.iterator();
            while( appDataRemovalIterator.hasNext() ){
                AppInfo appData = appDataRemovalIterator.next();
                if( !pkg.equals(appData.getPackageName()) ){
                    appDataRemovalIterator.remove();
                }
            }

            // For every resolve info retrieved, check if it matches an existing app, or
            // a retrieved app.
            for (ResolveInfo info : resolveInfos) {
                // Create an AppItem for the retrieved resolve info
                AppInfo tmp = PackageUtils.createAppItem(pContext, info);
                // The last-modified time is read for every activity of the package. An entry whose
                // package changed after its install time is flagged as newly installed.
                long lastUpdatedTime  = PackageUtils.getPackageLastModified(pContext, pkg);
                if (lastUpdatedTime > tmp.getInstallDateTime()){
                    tmp.setNewInstalled(true);
                }

                    // First attempt to find a matching app in the allApps list (All elements left in allApps are
                    // removed on the next step).
                int indexOfExistingAppInfo = allApps.indexOf(tmp);
                // Example: the stored entries are A and B, and the query returns B and C. B goes
                // to existingApps as the freshly built entry, C goes to adds, and A stays in the
                // copy and becomes a deletion.
                if( indexOfExistingAppInfo != -1 ){
                    // We found an existing AppInfo that matches the one we retrieved.
                    AppInfo existingInfo = allApps.get(indexOfExistingAppInfo);
                    existingApps.add(tmp);
                    allApps.remove(existingInfo);
                }else{
                    // New app install.
                    adds.add(tmp);
                }
            }
            deletions.addAll(allApps);
        }
        
        // Deletions, refreshes and additions run in that order, and each posts its own DELETE,
        // UPDATE or ADD notice.
        if(deletions.size() > 0){
            removeApps(deletions);
        }
        
        if(existingApps.size() > 0){
        	this.refreshApps(pContext, existingApps);
        }
        if(adds.size() > 0){
        	this.addApps(adds);
        }
        
        // The drawer re-sorts on the main thread, after the notices posted above.
        MessageDispatcher.getInstance().sendMessageDelayed(-1, 2, 60, null, 0, true);
    
    }

    /**
     * Remove the list of AppInfos from the manager, free the resource, delete them
     * in the database and notice the observers
     * @param pAppList  List<AppInfo>
     */
    public void removeApps(List<AppInfo> pAppList){
    	TaskRunner.checkThread();
        // Each incoming entry removes at most one stored entry equal to it; the break ends the
        // index loop right after the list shifts. Removed entries are cleaned up and then deleted
        // from the database one by one. The DELETE notice lists only the entries that were
        // actually found.
        if ( pAppList != null && pAppList.size() > 0){
            if (Logger.isEnabled()){
                Logger.debug(getClass(), "removeApps", "appInfoList=" + pAppList );
            }

            final List<AppInfo> removedApps = new ArrayList<AppInfo>();
            for( int index = 0; index < pAppList.size(); index++ ){
                AppInfo other = pAppList.get(index);
                for (int i = 0; i < apps.size(); i++){
                    AppInfo appData = apps.get(i);
                    if ( appData.equals(other) ){
                        apps.remove(appData);
                        removedApps.add(appData);
                        appData.cleanup();
                        break;
                    }
                }
            }

            AppInfoDao dao = new AppInfoDao(LauncherApplication.getInstance().getContentResolver());
            for (AppInfo app: removedApps){
            	dao.removeAppInfo( app );
            }

            TaskRunner.postTask(new Runnable() {
                @Override
                public void run() {
                    notifyObservers(ActionType.DELETE, removedApps);
                }
            });
        }
    }

    public void removeAppsByPackageName(Context  pContext, List<String> pAppPackageList){
    	TaskRunner.checkThread();
        if (Logger.isEnabled()){
            Logger.debug(getClass(), "removeAppsByPkgName", "packageList=" + pAppPackageList);
        }

        List<AppInfo> newApps = new ArrayList();
        for(String pkg : pAppPackageList ){
            for (int i = 0; i < apps.size(); i++){
                AppInfo app = apps.get(i);
                if ( pkg.equals(app.getPackageName()) ){
                    newApps.add(app);

                    // Each matching entry is reported to UsageReporter with its package and the
                    // string form of its component before it is removed.
                    UsageReporter.reportUniversal(app.getPackageName(), String.valueOf(1), app.getComponentName().toString());

                }
            }
        }
        // Removal, the database deletes and the notice all go through removeApps; when nothing
        // matches, nothing happens.
        if(newApps.size() > 0){
            removeApps(newApps);
        }
    }

    /**
     * Save the visible apps in the manager to the database and notice the observers
     * of the hidden and the shown apps.
     * @param pHiddenApps List<AppInfo>
     */
    public void updateHiddenApps( final List<AppInfo> pHiddenApps ){
        // The positions of every entry in state 1 are saved, whether or not it is in pHiddenApps.
        AppInfoDao dao = new AppInfoDao(LauncherApplication.getInstance().getContentResolver());
        List<AppInfo> visibleApps = this.getVisibleApps();

        dao.updateScreenItemListPositions(visibleApps);

        // Entries in state 1 that are not in pHiddenApps are announced again as ADD. Matching uses
        // AppInfo.equals through contains.
        final List<AppInfo> appsToShow = new ArrayList<AppInfo>();
        for (AppInfo app: visibleApps){
       		if ( !pHiddenApps.contains(app) ){
       			appsToShow.add( app );
       		}
        }

        // Both notices run in one posted task, HIDE first, and each is sent only when its list is
        // non-empty. pHiddenApps is read again when the task runs, so the caller should not change
        // it after the call.
        TaskRunner.postTask(new Runnable() {
            @Override
            public void run() {
                if (pHiddenApps.size() != 0){
                    notifyObservers(ActionType.HIDE, pHiddenApps);
                }
                if (appsToShow.size() != 0){
                    notifyObservers(ActionType.ADD, appsToShow);
                }
            }
        });
    }

    /**
     * Launch the given app and notice the observers.
     * @param appInfo
     */
    public void launchApp(AppInfo appInfo) {
    	// The newly-installed flag is cleared and UPDATE is sent to observers synchronously,
    	// before the state is checked. This happens even for an entry that will not launch.
    	if (appInfo != null){
    	    appInfo.setNewInstalled(false);

            List<AppInfo> l = new ArrayList<AppInfo>(1);
            l.add(appInfo);
            notifyObservers(ActionType.UPDATE, l);
    	}

        if(Logger.isEnabled()){
            Logger.debug(getClass(), "launchApp", "appInfo=" + appInfo);
        }

        // Only state 1 entries launch. When the entry is the launcher's own component, no activity
        // is started and no count changes.
        if (appInfo != null && appInfo.getState() == 1 ){
            Context context = LauncherApplication.getInstance().getApplicationContext();

            Intent intent =  appInfo.getIntent();
            if(isLauncherComponent(appInfo.getComponentName())){
                KeyEventHandlerRegistry.getInstance().hasEnabledHandler();
            }else{
                // The per-app count and the shared counter grow only for launches of other apps,
                // and both grow before the start is attempted.
                int count = appInfo.getLaunchCount();
                appInfo.setLaunchCount(++count);

                ++launchCounter;
                launchCounter =  (launchCounter % 100);
                // Fires on the 100th counted launch and every 100 launches after that.
                if (launchCounter == 99){
                    MessageDispatcher.getInstance().sendMessage(-1, 2, 59, null);
                }

                // A stored intent is used when there is one; otherwise one is built from the
                // component.
                if(intent == null){
                    intent = PackageUtils.createLaunchIntent(appInfo.getComponentName());
                }
                // A failed start is logged and not rethrown, so launchApp returns normally.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(getClass(), "launchApp", MessageFormat.format("Launch App[{0}] failed! Please check.", appInfo), e);
                }
            }
        }else{
            Logger.warn(getClass(), "launchApp", "AppInfo state error! Do not launch this app ,please check!");
            // A null entry only produces the warning. An entry in state 0 also triggers
            // PackageUtils.openMarketForDetail with its package.
            if (appInfo != null){
            	if(appInfo.getState() == 0 ){
                    PackageUtils.openMarketForDetail(LauncherApplication.getInstance().getApplicationContext(),
                            appInfo.getPackageName());
                }
            }
        }
    }

    /**
     * Returns a copy of the manager APP data.
     * @return List<AppInfo>
     */
    public List<AppInfo> getAppsCopy() {
        // The list itself is new, so callers can change it freely, but the AppInfo objects in it
        // are the same ones the manager holds.
        return new ArrayList<AppInfo>(this.apps);
    }

    /**
     * Filters on state 1 only; the hidden flag is not consulted.
     */
    public List<AppInfo>  getVisibleApps(){
        List<AppInfo> appsList = new ArrayList<AppInfo>();
        for (AppInfo ai : apps){
            if (ai.getState() == 1){
                appsList.add(ai);
            }
        }
        return appsList;
    }

    /**
     * Reads the id set through LauncherDataAccess.loadAppIds on every call; nothing is cached
     * here.
     */
    public HashSet<Integer> getHiddenAppIds(){
        LauncherDataAccess dao = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
        return dao.loadAppIds();
    }

    /**
     * Returns true when the app id is referenced by any stored item, widget or folder item. The
     * checks stop at the first positive count, and a null argument gives false.
     */
    public boolean hasStoredData(AppInfo pApp){
        boolean hasStoredData = false;
        if( pApp != null ){
            LauncherDataAccess dao = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
            FolderDao folderDao = new FolderDao(LauncherApplication.getInstance().getContentResolver());
             if(dao.countItemsForRef( pApp.getId()) > 0 ){
                hasStoredData = true;
            }else if(dao.countWidgetsForRef(pApp.getId())>0){
                hasStoredData = true;
            }else if(folderDao.countItemsByRefId(pApp.getId()) > 0){
                hasStoredData = true;
            }
        }
        return hasStoredData;
    }

    /**
     * Determine whether componentName is the component of the current Launcher.
     */
    private boolean isLauncherComponent(ComponentName pComponentName){
        // Compares package and class name strings against the component of the current launcher.
        ComponentName launcherComponentName = LauncherApplication.getInstance().getLauncher().getComponentName();
        if (pComponentName.getPackageName().equals(launcherComponentName.getPackageName()) &&
        		pComponentName.getClassName().equals(launcherComponentName.getClassName())){
            return true;
        }
        return false;
    }
}
