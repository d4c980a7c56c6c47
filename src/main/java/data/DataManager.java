package data;

import PlatformManager.PlatformManagerWrapper;

import dataalgorithms.IDataAlgorithm;

import enums.ePlatformTypes;

import exceptions.NullInputStreamException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import models.Mysiteapp;

import networking.NetworkRequestObject;
import networking.NetworkingUtils;

import org.xmlpull.v1.XmlPullParserException;

import preferencesmanager.PreferenceManager;

import utils.GSONParser;
import utils.GenericXmlParserClass;

@SuppressWarnings("unused")
public class DataManager {
//	********************************		METHODS THAT MANAGES THE MYSITEAPPAPPICATION OBJ CLASS ATTRIBUTES	********************************//
		/**
		 * ClearApplicationDataResources()
		 * remove all of the AppData attributes and clears all of the preferences of the application
		 * 
		 * NOTE !!!!!IF/WHEN YOU ADD APPILCATION PREFERENCE, OR ATTRIBUTE TO THE APLLICATION OBJ,
		 * USER MANAGMENT!!!!!!
		 * YOU MUST DECLARE MANUALY WHAT ATTRIBUTES WERE NOT CLEARED!!!!!!!!
		 */
		public static Map<String,Object> AppData = new HashMap<String,Object>();
	
		/**
		 * Only the "Website" entry survives the reset. It is read before the clear and put back
		 * after the preferences are cleared, and any other entry that must survive needs the same
		 * save and restore.
		 */
		public static void ClearApplicationDataResources()
		{
			Object obj = AppData.get("Website");
			
			synchronized (AppData) {AppData.clear();}
			PreferenceManager.ClearPreferenceManager();
			if(obj != null)
			{
				SetObjByClass("Website",obj);
			}
		}
		
		/**
		 * The lookup and the optional remove run under one AppData lock, so the read and the
		 * removal happen together for other code that also locks AppData.
		 */
		public static synchronized Object GetSyncronizedObjByIdentifier(String identifier, boolean removeAfter)
		{
			Object returnedObj = null;
			if(AppData != null)
			{
				synchronized (AppData) {returnedObj = AppData.get(identifier);
				
				if(removeAfter) {AppData.remove(identifier);}					
				}
			}
			return returnedObj;
		}
		
		public static synchronized <T> T GetSyncronizedObjByIdentifierWithCast(String identifier,Class<T> classCast, boolean removeAfter)
		{
			return GetObjByIdentifierWithCast(identifier, classCast, removeAfter);
		}
		
		/**
		 * Retrieve an Object from the AppData hashMap
		 * @param identifier String for request.replace for key
		 * @param classCast the class type to cast the object to
		 * @param removeAfter whether to remove afterwards or not
		 * @return the object if found.null if not
		 */
		public static <T> T GetObjByIdentifierWithCast(String identifier,Class<T> classCast, boolean removeAfter)
		{
			// This first call is only a presence check. The value is read again under the lock,
			// and the removal happens in that same block.
			Object returnedObj = GetSyncronizedObjByIdentifier(identifier, false);
			if(returnedObj != null)
			{
				synchronized (AppData) {
					returnedObj =AppData.get(identifier);
					if(removeAfter) {AppData.remove(identifier);}					
				}
			}
			
			// A missing key gives null. A stored object of another type makes classCast.cast throw
			// ClassCastException.
			return (returnedObj!= null)?classCast.cast(returnedObj) :null;
		}
		/**
		 * 
		 * @param identifier String for request.replace for key
		 * @param newObj the new object 
		 * @return always null
		 */
		public static Object SetSyncronizedObjByClass(String identifier,Object newObj)
		{
			Object returnedObj = null;
			if(AppData != null)
			{
				// Remove and put run under one lock, so readers that lock AppData never see the
				// key missing. The return value is always null.
				synchronized (AppData) {AppData.remove(identifier);AppData.put(identifier, newObj);}					
			}
			return returnedObj;
		}
		
		/**
		 * This behaves exactly like SetSyncronizedObjByClass: it locks AppData and always returns
		 * null.
		 */
		public static Object SetObjByClass(String identifier,Object newObj)
		{
			Object returnedObj = null;
			if(AppData != null)
			{
				synchronized (AppData) {AppData.remove(identifier);AppData.put(identifier, newObj);}					
			}
			return returnedObj;
		}
		
		public static synchronized void RemoveSyncronizedObjByClass(String identifier)
		{
			if(AppData != null)
			{
				synchronized (AppData) {AppData.remove(identifier);}					
			}
		}
		
// =================================		METHODS THAT MANAGES THE NETWORK REQUEST		=================================//
		public static Object GetSyncData(NetworkRequestObject requestObj) throws NullInputStreamException, XmlPullParserException {
			Object msa = null;
			String url = requestObj.getUrl();
			try {
				// A null URL sends no request and returns null.
				if(url!=null)
				{
					InputStream in = NetworkingUtils.CreateRequest(requestObj);
					// Platform type THUMBLER is parsed as JSON; every other type is parsed as XML.
					if(PlatformManagerWrapper.getPlatformType() == ePlatformTypes.THUMBLER)
					{
						msa =  GSONParser.parseJson(in);						
					}
					else
					{
						msa = GenericXmlParserClass.parseXML(in);
					}
				}
			} catch (XmlPullParserException e){
				throw e;
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new NullInputStreamException();
			}
			return msa;
		}
		
		 public static Object GetSyncDataWithDataManipulation(NetworkRequestObject requestObj,IDataAlgorithm dataAlgorithm, Boolean isDoubleRefresh) throws NullInputStreamException, XmlPullParserException
		{
			// isDoubleRefresh must not be null because it is unboxed here. A double refresh sends
			// the request twice and discards the first result.
			if(isDoubleRefresh)
			{
				GetSyncData(requestObj);//First refresh
			}
			
			Object tmpObj = GetSyncData(requestObj);
			Object msa = null;
			
			// Any root that is not a Mysiteapp becomes NullInputStreamException, including the
			// null returned for a null URL.
			if(tmpObj!=null && tmpObj instanceof Mysiteapp)
			{
				msa = (Mysiteapp)tmpObj;
			}
			else
			{
				throw new NullInputStreamException();
			}
			
			// Without an algorithm the parsed Mysiteapp is returned unchanged.
			return (dataAlgorithm!=null)? dataAlgorithm.HandleDataObject(msa)  : msa;
		}
		 
		 /**
		  * This overload sends the request only once.
		  */
		 public static Object GetSyncDataWithDataManipulation(NetworkRequestObject requestObj,IDataAlgorithm dataAlgorithm) throws NullInputStreamException, XmlPullParserException
		 {
			return GetSyncDataWithDataManipulation(requestObj, dataAlgorithm, false);
		 }
}
