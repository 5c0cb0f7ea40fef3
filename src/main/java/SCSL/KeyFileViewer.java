/*
 * Command-line dump of a key file. It first sets the property path to lantatro.properties, then
 * loads the file named by the first argument through the WrappedKeyFileViewer singleton. It prints
 * the algorithm, header fields, key counts and last-modified time. For key files of version 4 or
 * later it also walks the packet: the first data list holds one service entry per element, and the
 * second holds the backup time. Any exception prints a FAIL banner and stack trace and main then
 * returns normally.
 */
package SCSL;

import com.lantatro.packet.DSDataType;
import com.lantatro.packet.PacketDataList;
import com.lantatro.scsl.WrappedKeyFileViewer;
import com.lantatro.util.Util;

/**
 * <p/>
 * Title: KeyFile Management for Documents Security
 * </p>
 * <p>
 * Description: KeyFile Management for Mobile Documents Security
 * </p>
 * <p/>
 */
public class KeyFileViewer {
	public static void usage() {
		System.out.println("Usage: java -classpath scsl.jar SCSL.KeyFileViewer [KeyFilePath]");
	}
	
	public static void main(String[] args) {
	  try {
			// With no argument only the usage text is printed and main returns without loading
			// anything.
			if (args.length == 0) {
				usage();
			}
			else {
				// Sets the property file path before the key file is loaded.
				new SLDsFile().SettingPathForProperty("lantatro.properties");
				
				WrappedKeyFileViewer instance = WrappedKeyFileViewer.getInstance();
				instance.load(args[0]);

				System.out.println("\n=== COMMON_INFO ==============");
				System.out.println("ALGORITHM : " + instance.getAlgorithm());				

				System.out.println("\n=== HEADER_INFO ==============");				
				System.out.println("KEYFILE_VERSION : " + instance.getVersion());
				System.out.println("KEY_TYPE(0:MAC,1:DAC,2:GRADE) : " + instance.getKeyType());
				System.out.println("KEY_COUNT (except MASTERKEY) : " + instance.getKeyCount());
				System.out.println("SERVER_ID : " + instance.getServerID());
				System.out.println("SERVER_NAME : " + instance.getServerName());
				
				System.out.println("\n=== ... ======================");				
				System.out.println("REQUEST_KEY_COUNT : " + instance.getRequestKeyCount());
				System.out.println("KEY_BLOCK_COUNT : " + instance.getKeyBlockCount());
				System.out.println("LAST_MODIFIED : " + Util.getInstance().getTimeToString(instance.getLastModified()));
				
				// Only versions 4 and up have their packet read below; older files end after the
				// counts.
				if (instance.getVersion() >= 4) {
					System.out.println("\n=== CONFIRM_INFO ======================");

					PacketDataList confirmInfoList = instance.getPacket().getPacketDataList(0);
					PacketDataList serviceInfoList = null;
					byte[] _tmp = null;
					
					// Each element of the first packet list is one service entry, printed as a
					// block followed by a blank line.
					for (int i=0; i<confirmInfoList.getCount(); i++) {
						// SERVICE_INFO
						serviceInfoList = confirmInfoList.getPacketDataList(i);
						_tmp = serviceInfoList.getValue(DSDataType.DDT_SERVICEID);						
						// Text values are decoded as UTF-16LE, two bytes per character, and
						// trimmed of surrounding whitespace.
						System.out.println("SERVICE_ID : " + new String(_tmp, "UTF-16LE").trim());
						
						_tmp = serviceInfoList.getValue(DSDataType.DDT_SERVICENAME);
						System.out.println("SERVICE_NAME : " + new String(_tmp, "UTF-16LE").trim());

						// These numeric entries are printed only when present, converted from
						// bytes to an int by byteArrayToInt.
						_tmp = serviceInfoList.getValue(DSDataType.DDT_STANDARDTIME);
						if (_tmp != null) {
							System.out.println("STANDARD_TIME : " + Util.getInstance().byteArrayToInt(_tmp));
						}

						_tmp = serviceInfoList.getValue(DSDataType.DDT_PERIOD);
						if (_tmp != null) {
							System.out.println("PERIOD : " + Util.getInstance().byteArrayToInt(_tmp));
						}

						_tmp = serviceInfoList.getValue(DSDataType.DDT_VALIDTIME);
						if (_tmp != null) {
							System.out.println("VALID_TIME : " + Util.getInstance().byteArrayToInt(_tmp));
						}

						_tmp = serviceInfoList.getValue(DSDataType.DDT_USE_SERVICELINKER);
						System.out.println("USE_SERVICE_LINKER : " + new String(_tmp, "UTF-16LE").trim());

						_tmp = serviceInfoList.getValue(DSDataType.DDT_USE_SECPROPERTY_FILE);
						System.out.println("USE_SECPROPERTY_FILE : " + new String(_tmp, "UTF-16LE").trim());
						
						System.out.println("");
					}
					
					// The backup time comes from the second packet list, not from the service
					// entries.
					_tmp = instance.getPacket().getPacketDataList(1).getValue(DSDataType.DDT_BACKUPTIME);
					// Decoded with the platform default charset, unlike the UTF-16LE service
					// fields above.
					System.out.println("BACKUP_TIME : " + new String(_tmp).trim());
				}
			}
	  }
	  catch (Exception e) {
	  	// Any failure, such as an unreadable path or an absent entry, ends here and the rest of
	  	// the output is skipped.
	  	System.out.println("\n=== FAIL =====================");
	  	e.printStackTrace();
	  }		
	}
}
