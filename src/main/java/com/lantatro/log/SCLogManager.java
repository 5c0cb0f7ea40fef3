/*
 * Turns log records into tagged fields and delivers them to a server at the configured address.
 * The delivery path is chosen by configuration. Records can be appended as fixed-width entries to
 * a dated binary file that is later read back and sent in batches. They can also be sent at once
 * as a single packet, or held in an in-memory buffer that is sent when a count is reached. The
 * writeFileFormat table drives both the binary writer and the reader, so record layout, field
 * widths and truncation all come from one place. setEnv loads the settings, and packetStorage with
 * countPacketList is the buffer shared by the buffering and flushing methods. A separate path
 * keeps a small file of success and failure counters, and results are reported as integer codes
 * with 0 for success.
 */
package com.lantatro.log;

import com.lantatro.packet.DSDataType;
import com.lantatro.packet.Packet;
import com.lantatro.packet.PacketData;
import com.lantatro.packet.PacketDataList;
import com.lantatro.packet.PacketException;
import com.lantatro.sckm.SCKMClient;
import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SCLogManager 
{
	
	Log slLog = Log.getInstance();
	Util util = Util.getInstance();
	PropertyManager pManager = PropertyManager.getInstance();
	/**
	 * Message code given to every outgoing Packet built in this class.
	 */
	public final int DMT_CODE = 4024;
	/**
	 * Batch size used by the file reader when the caller asks for 0 records per send.
	 */
	public final int MAX_PACKET = 500;
	
	/**
	 * Chooses the delivery path in makeDSLogEx: 0 binary file, 1 immediate send, 2 in-memory
	 * buffer; any other value does nothing.
	 */
	private int nSCLogSendType = 0;
	/**
	 * Filter read only by makeDSLog_SaveToFile: 1 rejects type ids 123 and 124, 2 rejects 120, 121
	 * and 122, and any other value rejects none.
	 */
	private int nSCLogType = 0;
	private String systemName = null;
	private String systemIp = null;
	private String systemServerId = null;
	private String systemLoginId = null;
	private String transLogPath = null;
	private String lmsIp = null;
	private int lmsPort = 0;
	/**
	 * Threshold for flushing packetStorage, and the batch size the file reader uses when given a
	 * negative count.
	 */
	private int countMaxSendLog = 0;
	
	/**
	 * Created on first use by makeDSLog_SaveToPacket and dropped after each successful send;
	 * countPacketList holds the number of records in it.
	 */
	private Packet packetStorage = null;
	private int countPacketList = 0;
	/**
	 * Rebuilt on every setEnv call; sendPacket connects and disconnects it around each single
	 * send.
	 */
	private SCKMClient logServer = null;
	/**
	 * The shared instance, and with it the configuration read in the constructor, is built on the
	 * first getInstance call.
	 */
	private static class Holder
	{
		public static SCLogManager instance = new SCLogManager();
	}
	
	/**
	 * Rows are scanned in order until the all-zero row. A row applies to a file version when
	 * version & mask equals the version, so version 1 uses only mask-1 rows and version 2 only
	 * mask-2 rows. The writer fills the rows that apply in order, by its switch positions, so
	 * adding or moving a row changes which argument lands in which field. Summing the widths of
	 * the rows that are not skipped gives 1397 bytes per version 1 record and 5224 per version 2
	 * record, and the reader checks file sizes against these sums.
	 */
	private int[][] writeFileFormat = new int[][]
	{
		// DDT type, byte size, log version mask, single-byte charset, skip on file write, unused
		{913,4,1,1,0,0},	//TU_LOGTYPEID
		{913,8,2,0,0,0},	//TU_LOGTYPEID
		{111,20,1,1,0,1},	//DDT_CREATETIME
		{111,40,2,0,0,1},	//DDT_CREATETIME
		{1,21,1,1,0,1},		//DDT_LOGINID
		{1,42,2,0,0,1},		//DDT_LOGINID
		{902,522,1,0,0,0},	//DDT_DSTFILENAME
		{902,522,2,0,0,0},	//DDT_DSTFILENAME
		{903,522,1,0,0,0},	//DDT_SRCFILENAME
		{903,522,2,0,0,0},	//DDT_SRCFILENAME
		{908,257,1,1,0,0},	//DDT_REASON
		{908,514,2,0,0,0},	//DDT_REASON		
		{929,51,1,1,0,1},	//DDT_CREATEPLACE
		{929,102,2,0,0,1},	//DDT_CREATEPLACE
		{802,42,2,0,0,1},	//DDT_LOGINPLACEIP

		// New DDT addition from here~
		{3096,52,2,0,0,0},		// TransLog New Format	DDT_SERVERID 
		{921,42,2,0,0,0},		// TransLog New Format	DDT_CREATEUSERID
		{112,514,2,0,0,0},		// TransLog New Format	DDT_CATEGORYNAME ( BY pLug )
		{2110,258,2,0,0,0},		// TransLog New Format	DDT_DOCUMENTTYPE ( BY pLug )
		{2111,258,2,0,0,0},		// TransLog New Format	DDT_DOCUMENTGRADE ( BY pLug )
		{934,258,2,0,0,0},		// TransLog New Format	DDT_DOCUMENTNO ( BY pLug )
		{2112,2050,2,0,0,0},	// TransLog New Format	DDT_EXTEND ( BY pLug )
		{803,62,2,0,1,0},		// TransLog New Format	DDT_CATEGORYID
		{1503,258,2,0,1,0},		// TransLog New Format	DDT_DOCUMENTNO
		{0,0,0,0,0,0}	
	};	
	
/*
* -----------------------------------------------------------------------------------------------------------------------
* ---------------------------------------------------[Init & Setter]-----------------------------------------------------
* -----------------------------------------------------------------------------------------------------------------------
*/
	
	public SCLogManager()
	{
		// Passing null sets no file, so settings come from whatever property file PropertyManager
		// already has.
		setEnv(null);
	}
	
	/**
	 * The constructor is public, so instances made with new have their own buffer and client apart
	 * from this shared one.
	 */
	public static SCLogManager getInstance()
	{
		return Holder.instance;
	}
	
	/**
	 * A non-empty path is applied only when PropertyManager has no file set yet, so a later call
	 * cannot switch files. All settings are then re-read and a new client is made for the
	 * configured host and port. An exception is logged and ends the reload midway, leaving the
	 * fields read before it updated and the rest unchanged.
	 */
	public void setEnv(String propertyFile)
	{
		try
		{
			if(propertyFile != null )
			{
				if(!propertyFile.isEmpty())
				{
					if(!pManager.isSetPropertyFile())
						pManager.setPropertyFile(propertyFile);
				}
			}
			
			nSCLogSendType = pManager.readInteger("SCLogSendType", 0);
			nSCLogType = pManager.readInteger("SCLogType", 0);
			countMaxSendLog = pManager.readInteger("SCLogMaxSend", 500);
			
			systemName = pManager.readString("LinkSystemName", "LinkSystem");
			systemIp = pManager.readString("LinkSystemIP", "127.0.0.0");
			systemServerId = pManager.readString("SCIServerId", "");
			systemLoginId = pManager.readString("LinkLoginId", "LinkSystemID");
			
			lmsIp = pManager.readString("ServerIP", "127.0.0.1");
			lmsPort = pManager.readInteger("ServerPort", 62004);
			logServer = new SCKMClient(lmsIp, lmsPort);
			
			// An empty TransLogPath makes makeDSLog_SaveToFile return 2001 unless the caller
			// passes a path.
			transLogPath = pManager.readString("TransLogPath", "");
			
			slLog.out("INFO", "SendType:["+nSCLogSendType+"],LogType:["+nSCLogType+"]");
			slLog.out("INFO", "Server:["+lmsIp+":"+lmsPort+"],Write:Path["+transLogPath
						+"],SysName:["+systemName+"],SysIP:["+systemIp+"]");
		}
		catch( Exception e )
		{
			slLog.out("ERROR", "Exception : " +e );
		}
		
	}
	
/*
* -----------------------------------------------------------------------------------------------------------------------
* ---------------------------------------------------[MakeLog Function]--------------------------------------------------
* -----------------------------------------------------------------------------------------------------------------------
*/
	public int makeDSLogEx(String logTypeId , String loginId , String srcFileName , String dstFileName
			, String reason , String createPlace , String createPlaceIP , String serverId , String createUserId
			, String categoryName , String docType , String docGrade , String docId , String etcInfo )
	{
		// Dispatches one record by nSCLogSendType. The file path always writes format version 2 to
		// TransLogPath, because the path passed is null. An unknown send type returns 0 without
		// storing or sending anything.
		try
		{
			// make binary file log or encrypt log
			if( nSCLogSendType == 0 )
			{
				return makeDSLog_SaveToFile(2, logTypeId, loginId, 
						srcFileName, dstFileName, reason, createPlace, createPlaceIP, 
						serverId, createUserId, categoryName, docType, docGrade, docId, etcInfo, null);
			}
			// direct encrypt log send
			else if(nSCLogSendType == 1 )
			{
				return makeDSLog_DirectTransfer(logTypeId, loginId, 
						srcFileName, dstFileName, reason, createPlace, createPlaceIP, serverId, createUserId, 
						categoryName, docType, docGrade, docId, etcInfo);				
			}
			// make packet log for collection & send.
			else if(nSCLogSendType == 2 )
			{
				return makeDSLog_SaveToPacket(logTypeId, loginId, 
						srcFileName, dstFileName, reason, createPlace, createPlaceIP, serverId, createUserId, 
						categoryName, docType, docGrade, docId, etcInfo);
			}
			else
			{
				return 0;
			}
		}
		catch( Exception e )
		{
			slLog.out("ERROR", "Exception : "+e );
			return 1;
		}
	}

	
	/**
	 * Fills packetData with one record and returns a count. In mode 1 the fields go straight into
	 * the packet and the count is 1. In mode 2 they are wrapped in a nested PacketDataList and the
	 * count is the buffer index before the increment. Any other mode, or a null packet, gives 0.
	 */
	private int makePacket(Packet packetData , int modePacket , String logTypeId , String timeStamp, String loginId , String srcFileName , String dstFileName
			, String reason , String createPlace , String createPlaceIP , String serverId , String createUserId
			, String categoryName , String docType , String docGrade , String docID , String etcInfo
			) throws PacketException
	{
		final String intraLog = "1";
		int countPacket = 0;
		
		if( packetData == null )
		{
			slLog.out("ERROR","packetData is null");
			return 0;
		}
		
		// These caps equal the version 2 field widths, (bytes - 2) / 2 characters: 42 bytes give
		// 20 for loginId and createPlaceIP, and 102 give 50 for createPlace. A value over its cap
		// is replaced by the configured system value, not cut.
		if(null == loginId || true == loginId.isEmpty() || 20 < loginId.length() )
			loginId = systemLoginId;
		if(null == createPlace || true == createPlace.isEmpty() || 50 < createPlace.length() )
			createPlace = systemName;
		if(null == createPlaceIP || true == createPlaceIP.isEmpty() || 20 < createPlaceIP.length() )
			createPlaceIP = systemIp;
		// 19 is the length of yyyy-MM-dd HH:mm:ss, and a longer or missing time becomes the
		// current time. Both callers in this class pass null, so packets always carry the current
		// time.
		if(null == timeStamp || true == timeStamp.isEmpty() || 19 < timeStamp.length())
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timeStamp = formatter.format(new Date());
		}
		// The remaining text fields are cut to width, not replaced; see makeValidParameter.
		srcFileName = makeValidParameter( 903,	srcFileName);
		dstFileName = makeValidParameter( 902, 	dstFileName);
		reason = makeValidParameter( 908, 	reason);
		serverId = makeValidParameter( 3096, 	serverId);
		createUserId = makeValidParameter( 921, 	createUserId);
		categoryName = makeValidParameter( 112, 	categoryName);
		docType = makeValidParameter( 2110, 	docType);
		docGrade = makeValidParameter( 2111, 	docGrade);
		docID = makeValidParameter( 934, 	docID);
		etcInfo = makeValidParameter( 2112, 	etcInfo);
		
		if( modePacket == 1 )
		{
			// MAKE PACKET FOR SEND TO SCKM RIGHT AWAY
			try 
			{
				// Type id, time, login, place and place IP are always added, optional fields only
				// when non-empty, and tag 3126 with value 1 always ends the record. An exception
				// while adding is logged, not rethrown, so the count is still 1 even if the packet
				// holds only part of the record.
				packetData.add(new PacketData(913, logTypeId.getBytes("UTF-16LE")));
				packetData.add(new PacketData(111, timeStamp.getBytes("UTF-16LE")));
				packetData.add(new PacketData(1, loginId.getBytes("UTF-16LE")));
				if( null != srcFileName && false == srcFileName.isEmpty() )
					packetData.add(new PacketData(903, srcFileName.getBytes("UTF-16LE")));
				if( null != dstFileName && false == dstFileName.isEmpty() )
					packetData.add(new PacketData(902, dstFileName.getBytes("UTF-16LE")));
				if( null != reason && false == reason.isEmpty() )
					packetData.add(new PacketData(908, reason.getBytes("UTF-16LE")));
				packetData.add(new PacketData(929, createPlace.getBytes("UTF-16LE")));
				packetData.add(new PacketData(802, createPlaceIP.getBytes("UTF-16LE")));
				if( null != serverId && false == serverId.isEmpty() )
					packetData.add(new PacketData(3096, serverId.getBytes("UTF-16LE")));
				
				if( null != createUserId && false == createUserId.isEmpty() )
					packetData.add(new PacketData(921, createUserId.getBytes("UTF-16LE")));
				
				if( null != categoryName && false == categoryName.isEmpty() )
					packetData.add(new PacketData(112, categoryName.getBytes("UTF-16LE")));
				
				if( null != docType && false == docType.isEmpty() )
					packetData.add(new PacketData(2110, docType.getBytes("UTF-16LE")));
				
				if( null != docGrade && false == docGrade.isEmpty() )
					packetData.add(new PacketData(2111, docGrade.getBytes("UTF-16LE")));
				
				if( null != docID && false == docID.isEmpty() )
					packetData.add(new PacketData(934, docID.getBytes("UTF-16LE")));
				
				if( null != etcInfo && false == etcInfo.isEmpty() )
					packetData.add(new PacketData(2112, etcInfo.getBytes("UTF-16LE")));
				
				packetData.add(new PacketData(3126, intraLog.getBytes("UTF-16LE")));
			}
			catch( Exception e )
			{
				slLog.out("ERROR","Exception : "+e );
			}
			countPacket = 1;
		}
		else if(modePacket == 2)
		{
			// MAKE PACKET FOR AFTERT LOG FILE SEND
			PacketDataList mPacketDataList = new PacketDataList(2);
			try 
			{
				mPacketDataList.add(new PacketData(913, logTypeId.getBytes("UTF-16LE")));
				mPacketDataList.add(new PacketData(111, timeStamp.getBytes("UTF-16LE")));
				mPacketDataList.add(new PacketData(1, loginId.getBytes("UTF-16LE")));
				if( null != srcFileName && false == srcFileName.isEmpty() )
					mPacketDataList.add(new PacketData(903, srcFileName.getBytes("UTF-16LE")));
				if( null != dstFileName && false == dstFileName.isEmpty() )
					mPacketDataList.add(new PacketData(902, dstFileName.getBytes("UTF-16LE")));
				if( null != reason && false == reason.isEmpty() )
					mPacketDataList.add(new PacketData(908, reason.getBytes("UTF-16LE")));
				mPacketDataList.add(new PacketData(929, createPlace.getBytes("UTF-16LE")));
				mPacketDataList.add(new PacketData(802, createPlaceIP.getBytes("UTF-16LE")));
				if( null != serverId && false == serverId.isEmpty() )
					mPacketDataList.add(new PacketData(3096, serverId.getBytes("UTF-16LE")));
				if( null != createUserId && false == createUserId.isEmpty() )
					mPacketDataList.add(new PacketData(921, createUserId.getBytes("UTF-16LE")));
				
				if( null != categoryName && false == categoryName.isEmpty() )
					mPacketDataList.add(new PacketData(112, categoryName.getBytes("UTF-16LE")));
				
				if( null != docType && false == docType.isEmpty() )
					mPacketDataList.add(new PacketData(2110, docType.getBytes("UTF-16LE")));
				
				if( null != docGrade && false == docGrade.isEmpty() )
					mPacketDataList.add(new PacketData(2111, docGrade.getBytes("UTF-16LE")));
				
				if( null != docID && false == docID.isEmpty() )
					mPacketDataList.add(new PacketData(934, docID.getBytes("UTF-16LE")));
				
				if( null != etcInfo && false == etcInfo.isEmpty() )
					mPacketDataList.add(new PacketData(2112, etcInfo.getBytes("UTF-16LE")));	
				
				mPacketDataList.add(new PacketData(3126, intraLog.getBytes("UTF-16LE")));
				
				packetData.add(mPacketDataList);
				// Post-increment: the first record on an empty buffer returns 0 while
				// countPacketList becomes 1, the record count that makeDSLog_SaveToPacket compares
				// with its threshold.
				countPacket = countPacketList++;
			}
			catch( Exception e )
			{
				slLog.out("ERROR","Exception : "+e );
			}
		}
		
		slLog.out("DEBUG","makePacket mode:["+modePacket+"], packetcount:"+packetData.getCount()+", count:"+countPacket);
		return countPacket;
		
	}
	
	/**
	 * Every call opens a fresh connection, sends the packet stream, and parses the reply into a
	 * Packet whose DDT_ERRCODE must be present and zero. A failure surfaces as a PacketException
	 * carrying one of three codes. The reply's own non-zero code is passed on as is. A refused
	 * connection gives 61000, and a missing code or any other error gives -1. The reply is cleared
	 * and the connection closed in every case, and close errors are only logged so they cannot
	 * replace the send result.
	 */
	private void sendPacket(Packet sendPacket)throws PacketException
	{
		Packet receivePacket = null;
		try
		{
			logServer.connect();
			logServer.sendPacket(sendPacket.getStream());
			receivePacket = new Packet(logServer.receivePacket());
			
			// DDT_ERRCODE
			byte[] errCode = receivePacket.getValue(DSDataType.DDT_ERRCODE);
			if(errCode == null)
			{
				throw new PacketException(-1,"DDT_ERRCODE is NULL");
			}
			
			// The error code is read as an int from offset 0 of the field.
			int errNo = Util.getInstance().byteArrayToInt(errCode, 0);
			
			if(errNo != 0)
			{
				throw new PacketException(errNo, "DDT_ERRCODE is "+Util.getInstance().byteArrayToInt(errCode, 0) );
			}
			slLog.out("INFO", "Send Log Success !!!! count:["+sendPacket.getCount()+"], Packetlength:["+sendPacket.length()+"]");
			System.out.print("Send Log Success !!!! count : " );
			System.out.print(sendPacket.getCount());
			System.out.print(", length : ");
			System.out.println(sendPacket.length());
		}
		catch( PacketException e )
		{
			slLog.out("ERROR","Exception : "+e );
			throw e;
		}
		catch( ConnectException e )
		{
			slLog.out("ERROR","Exception : "+e );
			throw new PacketException(61000,"Found Exception : "+e);
		}
		catch( Exception e )
		{
			slLog.out("ERROR","Exception : "+e );
			throw new PacketException(-1,"Found Exception : "+e);
		}
		finally
		{
			if(receivePacket != null)
			{
				receivePacket.clear();
				receivePacket = null;
			}
			try
			{
				logServer.disconnect();
			}
			catch( Exception e )
			{
				slLog.out("ERROR","Exception : "+e );
			}
			
		}
	}
	
/*
* -----------------------------------------------------------------------------------------------------------------------
* ---------------------------------------------------[ Write log ]-------------------------------------------------------
* -----------------------------------------------------------------------------------------------------------------------
*/
	/**
	 * @brief Get Log File Name
	 * @param logType TransLog = 0, APIMonLog = 1
	 * @param logFileVer LOG_VERSION1 = 1, LOG_VERSION2 = 2 
	 * @param logPath log save path
	 * @param extension extension
	 * @param dayIdx 0:today, -1:yesterday, -2:before yesterday
	 * @return String filename
	 * @throws Exception
	 */
	private String getLogFileName(int logType, int logFileVer, String logPath, String extension,	int dayIdx) throws Exception
	{
		String logFileName = null;
		
		if( extension == null || extension.isEmpty() )
			extension = ".sc";
		
		try{
			// The date is today shifted by dayIdx days, so -1 selects yesterday's file and 0
			// today's.
			Calendar calendar = new GregorianCalendar();
			calendar.add(Calendar.DAY_OF_MONTH, dayIdx);
	
			logPath = Util.getInstance().addSeparator(logPath);
			
			// The directory is created if missing, even when the name is only wanted for reading
			// and sending.
			File logDir = new File(logPath);
	
			if (!logDir.exists() || !logDir.isDirectory())
				logDir.mkdirs();
	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String dateString = sdf.format(calendar.getTime());			
			
			// logType 1 always gives the undated name apiMonitorLog6 plus the extension. Version 1
			// gives transLog<yyyyMMdd>, and version 2 or higher gives transLogV<ver>_<yyyyMMdd>,
			// with .sc when no extension is given.
			if( logType == 1 )
			{
				logFileName = logPath + "apiMonitorLog6" + extension;
			}
			else if (logFileVer < 2) //LOG_VERSION1
			{
				logFileName = logPath + "transLog" + dateString + extension;
			} 
			else
			{
				logFileName = logPath + "transLogV" + logFileVer + "_" + dateString	+ extension;
			}
			slLog.out("DEBUG", "logFileName : "+logFileName);
			
			return logFileName;
			
		} catch (Exception e) {
			slLog.out("ERROR", " Exception : "+e);
			throw e;
		}
	}
	
	/**
	 * @brief Make valid Parameter 
	 * @param paramType DDT Type
	 * @param param Value
	 * @return param, cut to fit its field
	 */
	private String makeValidParameter(int paramType, String param)
	{
		// Null and types missing from the table pass through unchanged. Only rows with the version
		// 2 bit are searched and the first match wins, so the limit is the version 2 width even
		// when a version 1 file is written.
		int index = 0;
		
		if(param == null)
			return param;
		
		for(index = 0; writeFileFormat[index][0] != 0; index++)
		{
			if((2 & writeFileFormat[index][2]) == 2)
			{
				if(paramType == writeFileFormat[index][0])
				{
					// Example: the 514-byte reason field gives (514 - 2) / 2 = 256, and a longer
					// value keeps its first 255 characters. A 522-byte file name field gives 260,
					// and a longer value keeps 259.
					int maxLength = (writeFileFormat[index][1] - 2) / 2;
					if(param.length() > maxLength)
					{
						param = param.substring(0, maxLength-1);
					}
					return param;
				}
			}
		}
		
		return param;
	}
	
	/**
	 * @brief Write Binary Packet
	 * @param logFileFormat LOG_VERSION1,LOG_VERSION2
	 * @param logFileName binary log file name
	 * @param logTypeId log type
	 * @param loginId
	 * @param srcFileName
	 * @param dstFileName
	 * @param reason
	 * @param createPlace
	 * @param createPlaceIP
	 * @param serverId
	 * @param createUserId
	 * @param categoryName
	 * @param docType
	 * @param docGrade
	 * @param docId
	 * @param extInfo
	 * @return 0:success
	 * @throws Exception
	 */
	private int makeDSLog_WriteToBinaryFile(int logFileFormat, String logFileName,
			String logTypeId, String loginId, String srcFileName, String dstFileName, String reason,
			String createPlace, String createPlaceIP, String serverId,
			String createUserId, String categoryName, String docType, String docGrade,
			String docId, String extInfo) throws Exception {
		
		// The file holds a 4-byte record count followed by fixed-width records in writeFileFormat
		// order.
		int positionParam = 0;
		int countLog = 0;
		RandomAccessFile raf	= null;
		ByteArrayOutputStream baos = null;
		try
		{
			/*************************************************
			 1. AgentLoginID check 
			 *************************************************/
			
			if(null == loginId || true == loginId.isEmpty() || 20 < loginId.length() )
				loginId = systemLoginId;
			if(null == createPlace || true == createPlace.isEmpty() || 50 < createPlace.length() )
				createPlace = systemName;
			if(null == createPlaceIP || true == createPlaceIP.isEmpty() || 20 < createPlaceIP.length() )
				createPlaceIP = systemIp;
			/*************************************************
			 2. Processing Plag Parameter
			 *************************************************/
			srcFileName = makeValidParameter( 903,	srcFileName);
			dstFileName = makeValidParameter( 902, 	dstFileName);
			reason = makeValidParameter( 908, 	reason);
			serverId = makeValidParameter( 3096, 	serverId);
			createUserId = makeValidParameter( 921, 	createUserId);
			categoryName = makeValidParameter( 112, 	categoryName);
			docType = makeValidParameter( 2110, 	docType);
			docGrade = makeValidParameter( 2111, 	docGrade);
			docId = makeValidParameter( 934, 	docId);
			extInfo = makeValidParameter( 2112, 	extInfo);
			/*************************************************
			 3. Write to BinaryFile
			 *************************************************/
			countLog = 1;
	
			baos = new ByteArrayOutputStream();
			File logFile = new File(logFileName);			
			
			// The "rw" mode creates the file if it does not exist, so a new day's file starts at
			// length 0.
			raf = new RandomAccessFile(logFile, "rw");
			
			// For an existing file the stored count is read and incremented, and the record is
			// appended at the end. For a new file the count 1 is placed in the buffer ahead of the
			// first record, so one write at offset 0 lays down both.
			if(logFile.length() != 0)
			{
				// Set File log count & 4byte write
				byte[] buf = new byte[4];
				raf.read(buf, 0, 4);
				countLog = util.byteArrayToInt(buf, 0);
				countLog++;
			}
			else
			{
				baos.write(util.intsToBytes(countLog));
			}
			
			raf.seek(0);
			
			// Add Data 
			raf.seek(logFile.length());
			
			byte[] writeByteBuf	= null;
			byte[] tmpDataBuf	= null;
			
			// positionParam advances once per row that applies, so the case numbers follow that
			// version's row order. In version 2, case 3 fills DDT_DSTFILENAME and case 4
			// DDT_SRCFILENAME, and rows past case 14 take the default and stay zero-filled.
			for(int index = 0; writeFileFormat[index][0] != 0; index++)
			{
				if(( logFileFormat & writeFileFormat[index][2]) == logFileFormat)
				{
					// A fresh zero-filled buffer is made for each field, and shorter values leave
					// trailing zero bytes that the reader strips with trim.
					writeByteBuf = new byte[writeFileFormat[index][1]];
					// Example: type id 120 takes 3 bytes in the 4-byte version 1 field, which uses
					// the platform charset, and 6 bytes in the 8-byte version 2 field.
					String charSet = "UTF-16LE";
					
					// single-byte fields use the platform charset
					if(writeFileFormat[index][3] == 1)
					{
						charSet = Charset.defaultCharset().name();
					}
					
					switch(positionParam) 
					{	
						case 0	: ++positionParam;
								  tmpDataBuf = logTypeId.getBytes(charSet);break;
						case 1	: ++positionParam;
								  // The stored time is always the time of writing, since no caller
								  // time reaches this method.
								  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  						  String dateString = formatter.format(new Date());
								  tmpDataBuf = dateString.getBytes(charSet);break;
						case 2	: ++positionParam;
								  if(loginId == null)	{ tmpDataBuf = null; break;}
								  tmpDataBuf = loginId.getBytes(charSet);break;
						case 3	: ++positionParam;
								  if(dstFileName == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = dstFileName.getBytes(charSet);break;
						case 4	: ++positionParam;
								  if(srcFileName == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = srcFileName.getBytes(charSet);break;
						case 5	: ++positionParam;
								  if(reason == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = reason.getBytes(charSet);break;
						case 6	: ++positionParam;
								  if(createPlace == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = createPlace.getBytes(charSet);break;
						case 7	: ++positionParam;
								  if(createPlaceIP == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = createPlaceIP.getBytes(charSet);break;
						case 8	: ++positionParam;
								  if(serverId == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = serverId.getBytes(charSet);break;
						case 9	: ++positionParam;
								  if(createUserId == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = createUserId.getBytes(charSet);break;
						case 10	: ++positionParam;
								  if(categoryName == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = categoryName.getBytes(charSet);break;
						case 11	: ++positionParam;
								  if(docType == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = docType.getBytes(charSet);break;
						case 12	: ++positionParam;		
								  if(docGrade == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = docGrade.getBytes(charSet);break;
						case 13	: ++positionParam;
								  if(docId == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = docId.getBytes(charSet);break;
						case 14	: ++positionParam;
								  if(extInfo == null) { tmpDataBuf = null; break;}
								  tmpDataBuf = extInfo.getBytes(charSet);break;												  
						default : break;
					}
					
					// A value longer than its field is cut at the field's byte size, and a null
					// value leaves the field all zeros.
					if(tmpDataBuf != null)
					{
						System.arraycopy(tmpDataBuf, 0, writeByteBuf, 
									0, Math.min(tmpDataBuf.length, writeByteBuf.length));						
					}
					
					// Write binary log to file, Some plug data is not write to log file.
					if(writeFileFormat[index][4] == 1)
					{
						slLog.out("DEBUG","writeLogfile_binary(): FileWrite Skip!!!!"+ writeFileFormat[index][0]+":"+writeFileFormat[index][1]+":"+writeFileFormat[index][2]);
					}
					else
					{
						baos.write(writeByteBuf);
						
						writeByteBuf = null;
						tmpDataBuf	= null;
					}
				}
			}

			// The order matters: the record is written first and the count at offset 0 last, and
			// the reader accepts the file only when that count matches its size.
			raf.write(baos.toByteArray());
			
			raf.seek(0);
			
			raf.write(util.intsToBytes(countLog));
			
			return 0;
		}
		catch(Exception e){
			slLog.out("ERROR", e.toString());
			throw e;
		}
		finally{

			try {
				
				if (raf != null) {
					raf.close();
					raf = null;
				}
				
				baos.close();
				
			} catch (Exception e) {
				throw e;
			}
		}
	}
	
	/**
	 * @brief Make Binary File log
	 * @param logVersion LOG_VERSION1, LOG_VERSION2
	 * @param logTypeId TU_LOGTYPEID
	 * @param loginId agent loginID
	 * @param srcFileName
	 * @param dstFileName
	 * @param reason
	 * @param createPlace
	 * @param createPlaceIP
	 * @param serverId
	 * @param createUserId
	 * @param categoryName
	 * @param docType
	 * @param docGrade
	 * @param docID
	 * @param etcInfo
	 * @param logPath
	 * @return 0:success, !=0:fail
	 */
	public int makeDSLog_SaveToFile(int logVersion, String logTypeId, String loginId, String srcFileName,
									String dstFileName, String reason, String createPlace, String createPlaceIP,
									String serverId, String createUserId, String categoryName, String docType,
									String docGrade, String docID, String etcInfo, String logPath) {
		
		// logTypeId must be 1 to 3 characters, otherwise the result is 2001.
		if( null == logTypeId || true == logTypeId.isEmpty() || 3 < logTypeId.length() )
		{
			slLog.out("ERROR","logTypeId is invalid");
			return 2001;
		}
		// A path is required from the argument or from TransLogPath, otherwise the result is 2001
		// as well.
		if( logPath == null || logPath.isEmpty())
		{
			if(transLogPath == null || transLogPath.isEmpty())
			{
				slLog.out("WARNING","LogPath is null or Empty");
				return 2001;
			}
		}
		// These non-zero codes, 6011 and 6010, mean the record was filtered out by nSCLogType and
		// nothing was written.
		if( nSCLogType == 1 )
		{
			if( "123".equals(logTypeId) ||
					"124".equals(logTypeId) )
			{
				slLog.out("INFO","SCLogType Is 1; Only Encrypt Log Send");
				return 6011;
			}
		}
		else if( nSCLogType == 2)
		{
			if( "120".equals(logTypeId) ||
					"121".equals(logTypeId) ||
					"122".equals(logTypeId) )
			{
				slLog.out("INFO","SCLogType Is 2; Only Decrypt Log Send");
				return 6010;
			}
		}
		
		String logFileName = null;
		int ret = 0;
	
		try {
			// The argument path takes priority over TransLogPath, and the file is always today's.
			if(logPath != null && !logPath.isEmpty())
				logFileName = getLogFileName(0, logVersion, logPath, null, 0);
			else
				logFileName = getLogFileName(0, logVersion, transLogPath, null, 0);
			
			// Other versions return -999 after the name is built, so the directory may already
			// have been created.
			if (logVersion == 1 || logVersion == 2) 
			{
					ret = makeDSLog_WriteToBinaryFile(logVersion, logFileName, logTypeId, loginId, 
							srcFileName, dstFileName, reason, createPlace, createPlaceIP, 
							serverId, createUserId, categoryName, docType, docGrade, docID, etcInfo);
			} 
			else 
			{
				ret = -999;
			}

		} catch (Exception e) {

			// Any failure, including I/O errors rethrown by the writer, becomes 1.
			slLog.out("WARNING", e.toString());

			ret = 1;
		}
		
		return ret;
	}
	
/*
* -----------------------------------------------------------------------------------------------------------------------
* ---------------------------------------------------[ load & send log ]-------------------------------------------------
* -----------------------------------------------------------------------------------------------------------------------
*/
	
	/**
	 * 
	 * @brief Read from binary file for send
	 * @param logFileFormat file log ver
	 * @param logFileName 
	 * @param countSendLog records per send (negative: configured maximum, 0: MAX_PACKET)
	 * @return 0:success, !=0:fail
	 */
	public int sendDSLog_ReadFromBinaryFile(int logFileFormat ,String logFileName, int countSendLog) {

		RandomAccessFile raf = null;
		long lenFileSize = 0;
		int sumByteSize = 0;
		Packet transLogPacket = null;
		final String intraLog = "1";
		
		try {
		
			int countLog = 0;
			
			File logFile = new File(logFileName);
			
			// A missing file returns 1000 without contacting the server.
			if (!logFile.exists())
			{
				slLog.out("ERROR", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u03b1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02bd\ufffd\ufffd\u03f4\ufffd.["+logFile.getName()+"]");
				return 1000;
			}
			// Example: -1 uses SCLogMaxSend, 0 uses 500, and 200 sends a packet every 200 records.
			if( countSendLog < 0 )
			{
				countSendLog = countMaxSendLog;
			}
			else if(countSendLog == 0)
			{
				countSendLog = MAX_PACKET;
			}
			
			raf = new RandomAccessFile(logFile, "r");

			// Get RandomAccessFile Size for equaliz of logLength 
			lenFileSize = logFile.length();

			// A zero-length file keeps countLog at 0. The size check below then compares -4 with 0
			// and rejects the file with 1002.
			if (lenFileSize != 0) 
			{
				// Get Packet Cnt
				byte[] buf = new byte[4];
				raf.read(buf, 0, 4);
				countLog = util.byteArrayToInt(buf, 0);
				
			}
			
			//Check Log File Format & size 
			for (int fmtIdx = 0; writeFileFormat[fmtIdx][0] != 0; fmtIdx++) {
				if ((logFileFormat & writeFileFormat[fmtIdx][2]) == logFileFormat) {
					if(writeFileFormat[fmtIdx][4] == 0)
					{
						sumByteSize += writeFileFormat[fmtIdx][1]; // byte size
					}
				}
			}

			// Example: three version 1 records need 4 + 3 * 1397 = 4195 bytes, and any other size
			// aborts before anything is sent.
			if ((lenFileSize - 4) != (countLog * sumByteSize)) 
			{
				slLog.out("ERROR", "LogFile Size & Format Missmatch!! fileSize:" + lenFileSize + ",logCount:" + countLog + ",sumByteSize:" + sumByteSize);
				throw new PacketException(1002, "LogFile Size & Format Missmatch");
			}

			for (int recordIdx = 0; recordIdx < countLog; recordIdx++) 
			{
				PacketDataList mPacketDataList = new PacketDataList(2);
				
				slLog.out("DEBUG", "IDX:" + (recordIdx + 1));

				for (int fieldIdx = 0; writeFileFormat[fieldIdx][0] != 0; fieldIdx++) 
				{
					if ((logFileFormat & writeFileFormat[fieldIdx][2]) == logFileFormat) 
					{
						if(writeFileFormat[fieldIdx][4] == 0)
						{
							// Fields are read back in table order at their fixed widths, mirroring
							// the writer.
							byte[] readByteBuf = new byte[writeFileFormat[fieldIdx][1]]; //Size == byte indicator
							String readString	= null;
							
	
							// read data
							raf.read(readByteBuf);
	
							// Decoding uses the same charset choice as the writer, so single-byte
							// fields read correctly only with the same default charset that wrote
							// them.
							if(writeFileFormat[fieldIdx][3] == 1)
							{
								readString = new String(readByteBuf,0,readByteBuf.length);
							}
							else
							{
								readString = new String(readByteBuf,0,readByteBuf.length,"UTF-16LE");
							}
							
							slLog.out("DEBUG", "DDT_TYPE:" + writeFileFormat[fieldIdx][0] + ",buff:" + writeFileFormat[fieldIdx][1]
									+ ",data:" + readString.trim() + ",size:" + readString.trim().length());																
							// trim also strips the zero padding, so blank fields are left out of
							// the record. Every kept value is re-encoded as UTF-16LE, whatever
							// charset it was stored in.
							if(readString.trim().length() > 0 )
							{
								mPacketDataList.add(new PacketData(writeFileFormat[fieldIdx][0],readString.trim().getBytes("UTF-16LE")));
							}
						}
					}
				}
				//Plug special field
				mPacketDataList.add(new PacketData(3126, intraLog.trim().getBytes("UTF-16LE")));
				
				// Add 'makeDSLog_SaveToFile()' plug log data
				if( transLogPacket == null)
					transLogPacket = new Packet(DMT_CODE);
				transLogPacket.add(mPacketDataList);
				
				if( (recordIdx+1) != 0) 
				{
					// A packet is sent and discarded each time countSendLog records have
					// collected, so the next record starts a new packet. Example: 1200 records
					// with a batch of 500 are sent at 500 and 1000, and the block below sends the
					// last 200.
					if((recordIdx+1) % countSendLog == 0) {
						slLog.out("DEBUG", "IDX:~" + (recordIdx + 1) + " SendLog Start");
						sendPacket(transLogPacket);
						if(transLogPacket != null)
						{
							transLogPacket.clear();
							transLogPacket = null;
						}
					}
				}
			}
			if(transLogPacket != null) // send the remaining records
			{
				slLog.out("DEBUG", "IDX:~" + countLog + " SendLog Start");
				sendPacket(transLogPacket);
				transLogPacket.clear();
				transLogPacket = null;				
			}
			
		} catch (PacketException e) {
			slLog.out("ERROR", e.toString());
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out("ERROR", e.toString());
			return 1;
		} finally {

			// A failure while closing returns 1 from finally, which replaces any earlier result.
			try {
				if (raf != null) {
					raf.close();
					raf = null;
				}
				if(transLogPacket != null)
				{
					transLogPacket.clear();
					transLogPacket = null;
				}

			} catch (Exception e) {
				slLog.out("ERROR", "Exception : "+e);
				return 1;
			}
		}
		
		return 0;
	}
	
	/**
	 * Flushes packetStorage only when it holds records. On failure the buffer and count are kept,
	 * so the next flush or threshold check sends them again along with any new ones.
	 */
	public int sendDSLog_ReadFromPacketStorage()
	{
		try
		{
			if(countPacketList > 0)
			{
				sendPacket(packetStorage);
				packetStorage.clear();
				packetStorage = null;
				countPacketList = 0;
			}
		}
		catch (PacketException e) {
			slLog.out("ERROR", e.toString());
			return e.getExceptionNo();
		} catch (Exception e) {
			slLog.out("ERROR", e.toString());
			return 1;
		}
		
		return 0;
	}
	
	public int sendDSLogEx( 
			int logSendType,
			int logVersion,
			int dayIdx,
			String logPath,
			int countSendLog,
			int flagDelete
			)
	{
		String logFileName = null;
		int ret = 0;
		
		try
		{
			// Send type 0 sends one day's binary file, 2 flushes the in-memory buffer, and 1
			// returns -81; other values return 0 without doing anything.
			if(logSendType == 0)
			{
				// Only today or past days are allowed, so a positive dayIdx returns 2001.
				if(0 < dayIdx)
				{
				//invalid file name
					return 2001;
				}
				if(logPath != null && !logPath.isEmpty())
					logFileName = getLogFileName(0, logVersion, logPath, null, dayIdx);
				else
					logFileName = getLogFileName(0, logVersion, transLogPath, null, dayIdx);
				
				if (logVersion == 1 || logVersion == 2)
						ret = sendDSLog_ReadFromBinaryFile(logVersion, logFileName, countSendLog);
				else
					ret = -999;
				
				// After a successful send, flagDelete 0 renames the file with a
				// .senddate.<yyyyMMddHHmmss> suffix and any other value deletes it. Either way the
				// dated name is then free, so later records for that day start a new file with
				// count 1. A failed rename is not reported and the result stays 0.
				if ( ret == 0) 
				{
					if(flagDelete == 0)
					{
						// if SC_SUCCESS, rename logfile
						Date from = new Date();
						SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						String sendDate = transFormat.format(from);
						File orgFile = new File(logFileName);						
						File sendFile = new File(logFileName+".senddate."+sendDate);
						
						if(orgFile.exists())
						{
							if( orgFile.renameTo(sendFile) )
							{
								slLog.out("DEBUG", "LogFile Send Success & backup : ["+sendFile.getName()+"]");
							}
						}
					}
					else
					{
						File orgFile = new File(logFileName);
						orgFile.delete();
					}
				}
			}
			else if(logSendType == 1)
			{
				ret = -81;
			}
			else if(logSendType == 2)
			{
				ret = sendDSLog_ReadFromPacketStorage();
			}
		}
		catch( Exception e)
		{
			slLog.out("ERROR", e.toString());
			e.printStackTrace();
			ret = 1;
		}
		
		
		return ret;
	}
	
/*
* -----------------------------------------------------------------------------------------------------------------------
* ---------------------------------------------------[ SCKM Functions ]--------------------------------------------------
* -----------------------------------------------------------------------------------------------------------------------
*/
	public int makeDSLog_DirectTransfer(String logTypeId, String loginId ,
			String srcFileName , String dstFileName , String reason , 
			String createPlace , String createPlaceIP , String serverId,
			String createUserId , String categoryName , String docType , String docGrade, 
			String docId , String etcInfo 
			)
	{
		// Builds a one-record packet stamped with the current time and sends it on its own
		// connection. It returns 0 only after the server reports code 0, and every failure,
		// including a refused connection, becomes 1 in place of sendPacket's own code.
		if( null == logTypeId || true == logTypeId.isEmpty() || 3 < logTypeId.length() )
		{
			slLog.out("ERROR","logTypeId is invalid");
			return 2001;
		}
		try
		{	
			Packet packetLog = new Packet(DMT_CODE);
			
			makePacket( packetLog, 1, logTypeId, null, loginId, srcFileName, dstFileName, reason, 
					createPlace, createPlaceIP, serverId, createUserId, categoryName, docType, docGrade, docId, etcInfo);
			
			sendPacket(packetLog);
			
			if(packetLog != null)
			{
				packetLog.clear();
				packetLog = null;
			}
			
			return 0;
			
		}
		catch( Exception e )
		{
			slLog.out("ERROR","Exception : "+e );
			return 1;
		}
	}
	
	public int makeDSLog_SaveToPacket(String logTypeId, String loginId ,
			String srcFileName , String dstFileName , String reason , 
			String createPlace , String createPlaceIP , String serverId,
			String createUserId , String categoryName , String docType , String docGrade, 
			String docId , String etcInfo 
			)
	{
		// Appends one record to packetStorage and sends the whole buffer once countPacketList
		// reaches countMaxSendLog. Example: with the default 500, calls 1 to 499 only buffer and
		// call 500 sends all 500 records; a threshold of 0 or less sends on every call.
		if( null == logTypeId || true == logTypeId.isEmpty() || 3 < logTypeId.length() )
		{
			slLog.out("ERROR","logTypeId is invalid");
			return 2001;
		}
		
		try
		{
			if(packetStorage == null )
				packetStorage = new Packet(DMT_CODE);
			
			makePacket( packetStorage, 2, logTypeId, null, loginId, srcFileName, dstFileName, reason, 
					createPlace, createPlaceIP, serverId, createUserId, categoryName, docType, docGrade, docId, etcInfo);
		
			// If the send fails the method returns 1 but keeps the buffer. The next call is then
			// still over the threshold and tries the send again with one more record.
			if(countPacketList >= countMaxSendLog)
			{
				sendPacket(packetStorage);
				packetStorage.clear();
				packetStorage = null;
				countPacketList = 0;
			}
			
			return 0;
		}
		catch( Exception e )
		{
			slLog.out("ERROR","Exception : "+e );
			return 1;
		}
	}
	
/*
* -----------------------------------------------------------------------------------------------------------------------
* ---------------------------------------------------[ APIMon Functions ]------------------------------------------------
* -----------------------------------------------------------------------------------------------------------------------
*/

	/**
	 * 
	 * @brief SCAPIMon Log make
	 * @param monitorType call function type key (only 0 is supported)
	 * @param serviceId plug serviceid key
	 * @param returnValue function result
	 * @param logDirName log file location
	 * @return 0:success, !=0:fail
	 */
	public int makeSCAPIMonEx(int monitorType, int serviceId, int returnValue, String logDirName)
	{
		try
		{
				// Only monitorType 0 is handled, writing to the undated apiMonitorLog6.sc in
				// logDirName. Other types give -999, and any exception gives 1 without being
				// logged.
				if( 0 == monitorType )
				{
					String szLogPath = getLogFileName(1, 1, logDirName, ".sc", 0);
					
					return makeSCAPIMon_WriteToBinaryFile( serviceId, returnValue, szLogPath);
				}
				else
				{
					return -999;
				}
		}
		catch( Exception e )
		{
			return 1;
		}
	}
	
	/**
	 * @brief Apimon log write to file 
	 * @param serviceId plug serviceid key
	 * @param returnValue function result 
	 * @param logFileName log file location
	 * @return 0:success, !=0:fail
	 */
	public int makeSCAPIMon_WriteToBinaryFile(	int serviceId, int returnValue, String logFileName)
	{
		// The file is one 28-byte summary rewritten in place: a 4-byte service id, 16 bytes of
		// update time, then 4-byte success and failure counts. svrTime holds the 14 yyyyMMddHHmmss
		// bytes padded with two zero bytes.
		byte svrTime[] = new byte[ 16 ];

		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date currentTime_1 = new Date();
       		String dateString = formatter.format(currentTime_1);
			byte[] tDateByte = dateString.getBytes();
				
			System.arraycopy(tDateByte, 0, svrTime, 0, tDateByte.length);
	
			File srcPath = new File(logFileName);
	
			RandomAccessFile srcRandomStream = new RandomAccessFile(srcPath, "rw");
	
			int nSuccessCount = 0;
			int nFailCount = 0;
			byte bCreatePlace[] = new byte[4];
			byte bUpdateTime[] = new byte[16];
			byte bUSuccessCount[] = new byte[16];
			byte bFailCount[] = new byte[16];
	
			// An existing file keeps its stored service id, so serviceId is used only when the
			// file is empty.
			if (srcRandomStream.length() != 0L) {
				srcRandomStream.read(bCreatePlace, 0, 4);
				srcRandomStream.read(bUpdateTime, 0, 16);
				srcRandomStream.read(bUSuccessCount, 0, 4);
				srcRandomStream.read(bFailCount, 0, 4);
				nSuccessCount = util.byteArrayToInt(bUSuccessCount);
				nFailCount = util.byteArrayToInt(bFailCount);
			} else {
				bCreatePlace = util.intsToBytes(serviceId);
			}
	
			// Only returnValue 1 counts as a success; every other value, including 0, counts as a
			// failure.
			if (returnValue == 1)
				nSuccessCount++;
			else
				nFailCount++;
	
			bUSuccessCount = util.intsToBytes(nSuccessCount);
			bFailCount = util.intsToBytes(nFailCount);
	
			// All four parts are rewritten from offset 0, so the file stays at 28 bytes however
			// many calls are made.
			srcRandomStream.seek(0);
			srcRandomStream.write(bCreatePlace, 0, 4);
			srcRandomStream.write(svrTime, 0, 16);
			srcRandomStream.write(bUSuccessCount, 0, 4);
			srcRandomStream.write(bFailCount, 0, 4);

			srcRandomStream.close();

			return 0;
		} catch (Exception e) {
			slLog.out("ERROR", "Exception error : "+e+"");
		}

		// Any exception while building or writing the summary is logged and ends here with -61.
		return -61;

	}
	
	
}
