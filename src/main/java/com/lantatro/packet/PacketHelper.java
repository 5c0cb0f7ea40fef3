package com.lantatro.packet;

import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;
import com.lantatro.util.Version;

public class PacketHelper {

	private static class Holder {
		public static PacketHelper instance = new PacketHelper();
	}

	private PacketHelper() {
	}

	public static PacketHelper getInstance() {
		return Holder.instance;
	}
	
	public void checkErrorCode(Packet packet) throws PacketException {
		// DDT_ERRCODE 가져오기
		byte[] errCode = packet.getValue(701);
		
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
			packet 	= new Packet(904);
			packet.add(new PacketData(3002, serviceID.getBytes("UTF-16LE")));
			
			// 호스트 주소
			packet.add(new PacketData(802, Util.getInstance().getHostAddress().getBytes("UTF-16LE")));
			
			// 버전 정보
			packet.add(new PacketData(110, Version.version().getBytes("UTF-16LE")));
			
			// 시작시간과 요청 주기
			packet.add(new PacketData(3005, Util.getInstance().intsToBytes(pManager.readInteger("StartTime", 			0))));
			packet.add(new PacketData(1309, Util.getInstance().intsToBytes(pManager.readInteger("RequestCycle", 	0))));
	
			_byte = packet.getStream();
		} catch (Exception e) {
			throw e;
		} finally {
			if (packet != null) {
				packet.clear(); 		packet = null;
			}
		}
		
		return _byte;
	}
	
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
				_tmp = confirmInfo.getValue(i, 3002);
				if (_tmp != null) {
					log.out("DDT_SERVICEID : " + new String(_tmp, "UTF-16LE"));
				}
				
				_tmp = confirmInfo.getValue(i, 3003);
				if (_tmp != null) {
					log.out("DDT_SERVICENAME : " + new String(_tmp, "UTF-16LE"));
				}
				
				_tmp = confirmInfo.getValue(i, 3005);
				if (_tmp != null) {
					log.out("DDT_STANDARDTIME : " + util.byteArrayToInt(_tmp, 0));
				}
				
				_tmp = confirmInfo.getValue(i, 1309);
				if (_tmp != null) {
					log.out("DDT_PERIOD : " + util.byteArrayToInt(_tmp, 0));
				}
				
				_tmp = confirmInfo.getValue(i, 133);
				if (_tmp != null) {
					log.out("DDT_VALIDTIME : " + util.byteArrayToInt(_tmp, 0));
				}
				
				_tmp = confirmInfo.getValue(i, 3006);
				if (_tmp != null) {
					log.out("DDT_USE_SERVICELINKER : " + new String(_tmp, "UTF-16LE"));
				}
				
				_tmp = confirmInfo.getValue(i, 4127);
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
			serverInfo = packet.getPacketDataList(1);
			
			_tmp = serverInfo.getValue(1526);
			if (_tmp != null) {
				log.out("DDT_SERVERID : " + new String(_tmp, "UTF-16LE"));
			}
			
			_tmp = serverInfo.getValue(1527);
			if (_tmp != null) {
				log.out("DDT_SERVERNAME : " + new String(_tmp, "UTF-16LE"));
			}
			
			_tmp = serverInfo.getValue(3129);
			if (_tmp != null) {
				log.out("DDT_COUNT_USERKEY : " + util.byteArrayToInt(_tmp, 0));
			}
			
			_tmp = serverInfo.getValue(3130);
			if (_tmp != null) {
				log.out("DDT_COUNT_GROUPKEY : " + util.byteArrayToInt(_tmp, 0));
			}
			
			_tmp = serverInfo.getValue(3131);
			if (_tmp != null) {
				log.out("DDT_COUNT_CATEGORYKEY : " + util.byteArrayToInt(_tmp, 0));
			}
			
			_tmp = serverInfo.getValue(3132);
			if (_tmp != null) {
				log.out("DDT_COUNT_GRADEKEY : " + util.byteArrayToInt(_tmp, 0));
			}
			
			_tmp = serverInfo.getValue(4220);
			if (_tmp != null) {
				log.out("DDT_COUNT_APPROACHGROUPKEY : " + util.byteArrayToInt(_tmp, 0));
			}
			
			_tmp = serverInfo.getValue(1311);
			if (_tmp != null) {
				log.out("DDT_BACKUPTIME : " + new String(_tmp));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
