/*
 * Base for schema migration steps: each subclass makes its change in upgrade, and addColumn lets
 * it add a column only when a probe query cannot find it, filling existing rows with an optional
 * default inside one transaction.
 */
package com.melviria.launcherstyleoppof5theme.common.database.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class DatabaseUpgradeStep {

	public abstract boolean upgrade(SQLiteDatabase db);
	
	public void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType, String defaultValue){
		if(!columnExists(db, tableName, columnName)){
			db.beginTransaction();			
			try{
				db.execSQL("ALTER TABLE "+tableName+" ADD "+columnName+" "+columnType);
				if(defaultValue!=null){
					// Text columns get the default wrapped in single quotes; other types get it
					// inlined as written, so numeric with "0" runs "set col = 0".
					db.execSQL("update "+tableName+" set "+columnName+" = "+(columnType.equals("text")?"'"+defaultValue+"'":defaultValue));
				}
				db.setTransactionSuccessful();
			}catch(Exception ex){
				// On failure setTransactionSuccessful is skipped, so endTransaction rolls back
				// both the ALTER and the update.
				ex.printStackTrace();
			}finally{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Selecting a missing column makes SQLite throw, which is logged here and yields false.
	 */
	private boolean columnExists(SQLiteDatabase db, String tableName, String columnName){
	   boolean isExist = false;  
	   Cursor cursor = null;  
	   try {   
	       cursor = db.query(tableName, new String[] {columnName},null, null, null,  
	               null, null);  
	       if (cursor != null) {  
	           int col = cursor.getColumnIndex(columnName);  
	            if (col >= 0)  
	               isExist = true;  
	       }  
	   } catch (Exception ex) { 
		   Log.i("DatabaseHelper", "isExistColumnInTable has exception");	       
	       ex.printStackTrace();  
	   } finally {
		   if(cursor!=null){  
		       cursor.close();  
		   }  
	   }
	   
	   return isExist;  
	}
	
	
}
