/*
 * Builds and inspects protocol packets through one lazily created shared instance. checkErrorCode
 * turns a missing or nonzero error-code field into a PacketException. getRegisterStream serializes
 * a registration request from the service ID, the host address, the version and two configured
 * integers. The two print methods log the fields found in the reply's data list at index 1. Text
 * fields travel as UTF-16LE bytes, and numeric fields are decoded with Util.byteArrayToInt from
 * offset 0.
 */
package com.lantatro.packet;

import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;
import com.lantatro.util.Version;

public class PacketHelper {

	/**
	 * The holder class is loaded only on the first getInstance call, so the instance is built
	 * lazily, and JVM class initialization creates it exactly once even when several threads call
	 * at the same time.
	 */
	private static class Holder {
		public static PacketHelper instance = new PacketHelper();
	}

	private PacketHelper() {
	}

	public static PacketHelper getInstance() {
		return Holder.instance;
	}
	
	/**
	 * A missing field is reported as error -1. Otherwise the value decoded from offset 0 is the
	 * error number: zero returns normally, and any other value is thrown with that number in both
	 * the code and the message.
	 */
	public void checkErrorCode(Packet packet) throws PacketException {
		// DDT_ERRCODE 가져오기
		byte[] errCode = packet.getValue(DSDataType.DDT_ERRCODE);
		
		if (errCode == null) {
			throw new PacketException(-1, "DDT_ERRCODE is NULL");
		} else {
			int errNo = Util.getInstance().byteArrayToInt(errCode, 0);
	
			if (errNo != 0) {
				throw new PacketException(errNo, "DDT_ERRCODE is " + Util.getInstance().byteArrayToInt(errCode, 0));
			}
		}
	}
	
	public byte[] getRegisterStream(String serviceID) throws Exception {
		PropertyManager	pManager 		= PropertyManager.getInstance();
		Packet 			packet 			= null;
		byte[] 			_byte 			= null;
		
		try {
			Log.getInstance().out("DEBUG", "getRegisterStream - getHostAddress() : " + Util.getInstance().getHostAddress());
			
			// 서비스 ID
			packet 	= new Packet(DSDataType.DMT_SERVICELINKER_UNI_REGISTER_35);
			// serviceID must not be null, because getBytes is called on it directly.
			packet.add(new PacketData(DSDataType.DDT_SERVICEID, serviceID.getBytes("UTF-16LE")));
			
			// 호스트 주소
			packet.add(new PacketData(DSDataType.DDT_PCIP, Util.getInstance().getHostAddress().getBytes("UTF-16LE")));
			
			// 버전 정보
			packet.add(new PacketData(DSDataType.DDT_VERSION, Version.version().getBytes("UTF-16LE")));
			
			// 시작시간과 요청 주기
			packet.add(new PacketData(DSDataType.DDT_STANDARDTIME, Util.getInstance().intsToBytes(pManager.readInteger("StartTime", 			0))));
			packet.add(new PacketData(DSDataType.DDT_PERIOD, Util.getInstance().intsToBytes(pManager.readInteger("RequestCycle", 	0))));
	
			// The stream has to be taken here, because the finally block clears the packet before
			// the method returns.
			_byte = packet.getStream();
		} catch (Exception e) {
			throw e;
		} finally {
			// The packet is cleared whether serialization succeeds or throws.
			if (packet != null) {
				packet.clear(); 		packet = null;
			}
		}
		
		return _byte;
	}
	
	/**
	 * For every entry in the list, each known field that is present is logged, and absent fields
	 * are skipped. An exception at any point ends the logging, and the method returns without
	 * reporting it.
	 */
	public void printConfirmInfo(Packet packet) {
		Log				log 		= Log.getInstance();
		Util			util		= Util.getInstance();
		byte[] 			_tmp 		= null;
		PacketDataList	confirmInfo = null;
		
		try {
			confirmInfo = packet.getPacketDataList(1);
			log.out("printConfirmInfo - confirmInfo.getCount() : " + confirmInfo.getCount());
			
			for (int i = 0; i < confirmInfo.getCount(); i++) {
				log.out("--------------------------------------------------");
				_tmp = confirmInfo.getValue(i, DSDataType.DDT_SERVICEID);
				if (_tmp != null) {
					log.out("DDT_SERVICEID : " + new String(_tmp, "UTF-16LE"));
				}
				
				_tmp = confirmInfo.getValue(i, DSDataType.DDT_SERVICENAME);
				if (_tmp != null) {
					log.out("DDT_SERVICENAME : " + new String(_tmp, "UTF-16LE"));
				}
				
				_tmp = confirmInfo.getValue(i, DSDataType.DDT_STANDARDTIME);
				if (_tmp != null) {
					log.out("DDT_STANDARDTIME : " + util.byteArrayToInt(_tmp, 0));
				}
				
				_tmp = confirmInfo.getValue(i, DSDataType.DDT_PERIOD);
				if (_tmp != null) {
					log.out("DDT_PERIOD : " + util.byteArrayToInt(_tmp, 0));
				}
				
				_tmp = confirmInfo.getValue(i, DSDataType.DDT_VALIDTIME);
				if (_tmp != null) {
					log.out("DDT_VALIDTIME : " + util.byteArrayToInt(_tmp, 0));
				}
				
				_tmp = confirmInfo.getValue(i, DSDataType.DDT_USE_SERVICELINKER);
				if (_tmp != null) {
					log.out("DDT_USE_SERVICELINKER : " + new String(_tmp, "UTF-16LE"));
				}
				
				_tmp = confirmInfo.getValue(i, DSDataType.DDT_USE_SECPROPERTY_FILE);
				if (_tmp != null) {
					log.out("DDT_USE_SECPROPERTY_FILE : " + new String(_tmp, "UTF-16LE"));
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void printServerInfo(Packet packet) {
		Log				log 		= Log.getInstance();
		Util			util		= Util.getInstance();
		byte[] 			_tmp 		= null;
		PacketDataList	serverInfo	= null;
		
		try {
			// This method reads single values straight from the list rather than looping over
			// entries, as printConfirmInfo does.
			serverInfo = packet.getPacketDataList(1);
			
			_tmp = serverInfo.getValue(DSDataType.DDT_SERVERID);
			if (_tmp != null) {
				log.out("DDT_SERVERID : " + new String(_tmp, "UTF-16LE"));
			}
			
			_tmp = serverInfo.getValue(DSDataType.DDT_SERVERNAME);
			if (_tmp != null) {
				log.out("DDT_SERVERNAME : " + new String(_tmp, "UTF-16LE"));
			}
			
			_tmp = serverInfo.getValue(DSDataType.DDT_COUNT_USERKEY);
			if (_tmp != null) {
				log.out("DDT_COUNT_USERKEY : " + util.byteArrayToInt(_tmp, 0));
			}
			
			_tmp = serverInfo.getValue(DSDataType.DDT_COUNT_GROUPKEY);
			if (_tmp != null) {
				log.out("DDT_COUNT_GROUPKEY : " + util.byteArrayToInt(_tmp, 0));
			}
			
			_tmp = serverInfo.getValue(DSDataType.DDT_COUNT_CATEGORYKEY);
			if (_tmp != null) {
				log.out("DDT_COUNT_CATEGORYKEY : " + util.byteArrayToInt(_tmp, 0));
			}
			
			_tmp = serverInfo.getValue(DSDataType.DDT_COUNT_GRADEKEY);
			if (_tmp != null) {
				log.out("DDT_COUNT_GRADEKEY : " + util.byteArrayToInt(_tmp, 0));
			}
			
			_tmp = serverInfo.getValue(DSDataType.DDT_COUNT_APPROACHGROUPKEY);
			if (_tmp != null) {
				log.out("DDT_COUNT_APPROACHGROUPKEY : " + util.byteArrayToInt(_tmp, 0));
			}
			
			_tmp = serverInfo.getValue(DSDataType.DDT_BACKUPTIME);
			if (_tmp != null) {
				// Unlike the other text fields, the backup time is decoded with the platform
				// default charset, not UTF-16LE.
				log.out("DDT_BACKUPTIME : " + new String(_tmp));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
