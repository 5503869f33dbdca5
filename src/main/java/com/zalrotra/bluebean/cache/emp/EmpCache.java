/*
 * Stores and loads employee records through a ContentResolver and EmpContentProvider. Each record
 * is an EmployeeProxy plus its list of DepartmentProxy path, turned into a string with JsonUtils.
 * Insert and clear go to the base URI, while update and read go to the base URI plus the employee
 * id; reads turn the stored data back into an EmployeeAndDepartment.
 */
package com.zalrotra.bluebean.cache.emp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalrotra.bluebean.entity.DepartmentProxy;
import com.zalrotra.bluebean.entity.EmployeeAndDepartment;
import com.zalrotra.bluebean.entity.EmployeeProxy;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.util.List;

public class EmpCache {
	public static void addEmp(String eid, EmployeeProxy emp, List<DepartmentProxy> path,ContentResolver contentResolver){
    		String jsonData = JsonUtils.creatJsonString(new EmployeeAndDepartment(emp, path));
			ContentValues values = new ContentValues();
			 values.put("empid", eid);
			 values.put("data", jsonData);
			 // Each call adds a new row even when eid is already cached, leaving duplicate keys.
			 contentResolver.insert(EmpContentProvider.contentUri, values);
      }
	public static void updateEmp(String eid, EmployeeProxy emp, List<DepartmentProxy> path,ContentResolver contentResolver){
	    Uri uri = Uri.withAppendedPath(EmpContentProvider.contentUri, eid);
		String jsonData = JsonUtils.creatJsonString(new EmployeeAndDepartment(emp, path));
		ContentValues values = new ContentValues();
		 values.put("data", jsonData);
         // Rewrites every row with this eid. If none exists nothing is stored, and the returned
         // count is ignored.
         contentResolver.update(uri, values, null, null);    
	}
	public static void clearEmps(ContentResolver contentResolver){
		contentResolver.delete(EmpContentProvider.contentUri, null, null);
	}
	
	public static EmployeeAndDepartment getEmp(String bid,ContentResolver contentResolver){
		EmployeeAndDepartment e  = null;
	    Uri uri = Uri.withAppendedPath(EmpContentProvider.contentUri, bid);
		//收缩条件
		Cursor c = contentResolver.query(uri, null, null, null, null);
		// The provider returns null for an id that is not cached, so e stays null.
		if(c!=null){
			try {
				while(c.moveToNext()) {
					String data = c.getString(c.getColumnIndex("data"));
					// At most one row comes back. Any read or parse failure is swallowed by the
					// catch below, and the method then returns null.
					e = JsonUtils.getBean(data,EmployeeAndDepartment.class);
				}
			}catch(Exception e1){
			}finally {
				c.close();
			}
		}
		return e;
	}
}
