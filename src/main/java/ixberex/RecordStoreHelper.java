package ixberex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Wraps one RMS store, and every method reports failure by return value instead of throwing.
 */
public class RecordStoreHelper {

	//--------------------------------------------------------------------------
	//  constructor
	//--------------------------------------------------------------------------
	public RecordStoreHelper(String name){
		openStore(name);
	}

	//--------------------------------------------------------------------------
	//  datas
	//  使用方法
	//  首先OpenStore，然后AddRecord或GetRecord，最后CloseStore
	//--------------------------------------------------------------------------
	/* Store instance member field */
	public RecordStore store;

	/* 连接到记录存储的标志 */
	public boolean open=false;
	
	/** openStore() 记录存储句柄到RMS
	 *	打开记录存储，如果已经打开则先关闭它 @param storeName 
	 *	记录存储命名空间 @return  boolean TRUE如果store 打开标志,FALSE为其他情况
	 */
	public boolean openStore(String storeName){
		// A failing close returns false and keeps the old store open. The new store is created if
		// absent.
		if(open) {
			try {
				store.closeRecordStore();
				open=false;
			}
			catch(RecordStoreException e) {
				return false;
			}
		}//end if
		try {
			store = RecordStore.openRecordStore(storeName, true);
			open=true;
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}//openStore

	/*
	 * Read record
	 */
	public byte[] readRecord(int recordID) {
		// recordID is a 1-based position in enumeration order, not an RMS record ID. Zero or less
		// returns the first record, and a position past the count or an error returns null.
		RecordEnumeration renum = null;
		try{
			if (store.getNumRecords() >= recordID) {
				renum = this.enumerateRecords();
				for (int i = 1;i<recordID;i++) {
					renum.nextRecord();
				}
				//Read buffer
				byte[] buffer = renum.nextRecord();
				return buffer;
			}
		}
		catch (Exception e){
			return null;
		}
		finally {
			if (renum != null) {
				renum.destroy();
			}
		}
		return null;
	}

	/* Add a new record to the record stream  */
	public int addRecord(byte[] buffer) {
		// Returns the new record ID, or -1 for an empty buffer, a closed store or a write error.
		int ret;
		if(buffer.length>0 && open) {
			//Write new data
			try {
				ret = store.addRecord(buffer, 0, buffer.length);
			}
			catch(RecordStoreException e){
				return -1;
			}
			return ret;
		}
		return -1;
	}

	/* CloseStore()关闭记录存储 */
	public boolean closeStore(){
		if(open) {
			//Closestore
			try {
				store.closeRecordStore();
				open=false;
				return true;
			}catch(RecordStoreException e){}
		}
		return false;
	}

	/* 获取记录数。 */
	public int getRecordCount()
	{
		if (open) {
			try {
				return store.getNumRecords();
			}
			catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	/* 枚举出所有的记录。 */
	public RecordEnumeration enumerateRecords()
	{
		RecordEnumeration rEnum = null;
		try {
			rEnum = store.enumerateRecords(null, null, false);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return rEnum;
	}

	/* 遍历记录并将数据加载到哈希表。 */
	public void loadEntries(Hashtable table)
	{
		// Each record is an int followed by a UTF name, and a later record with the same name
		// overwrites the earlier entry. The buffer grows to size + 40 with the streams rebuilt
		// over it. Any exception stops loading and keeps the entries read so far.
		RecordEnumeration rEnum;
		byte[] buffer = new byte[100];
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(bais);
		rEnum = this.enumerateRecords();

		try{
			while (rEnum.hasNextElement()){
				int id = rEnum.nextRecordId();
				int length = store.getRecordSize(id);
				if (length > buffer.length){
					buffer = new byte[length + 40];
					// 流需读取新的缓冲区
					bais = new ByteArrayInputStream(buffer);
					dis = new DataInputStream(bais);
				}
				store.getRecord(id, buffer, 0);
				// Rewinds so each record is parsed from offset 0.
				bais.reset();

				// 读取数值和名称
				int size = dis.readInt();
				String name = dis.readUTF();
				table.put(name, new Integer(size));
			}
		} catch (Exception e){
		} finally {
			if (rEnum != null) {
				rEnum.destroy();
			}
		}
	}

	/*
	 * 删除记录存储
	 */
	public boolean deleteStore(String storeName)
	{
		// Closes first, since an open store cannot be deleted.
		if (open == true){
			this.closeStore();
		}

		try{
			RecordStore.deleteRecordStore(storeName);
			return true;
		} catch (Exception e){
			//If the record store could not be found or the record store is already opened.
			return false;
		}
	}

	/*
	 * 从数据库删除记录。
	 */
	public boolean deleteRecord(int id)
	{
		try {
			store.deleteRecord(id);
			return true;
		} catch (Exception e){
			//If no record with this ID can be found or some other error occurred
			return false;
		}
	}

}
