/*
 * Times copies of the file named by the first argument using doubling buffer sizes through
 * Util.copyFile, deletes each copy, and prints the buffer size whose copy took least time.
 */
package SCSL;

import com.lantatro.util.Util;

import java.io.File;

public class FindBufferSize {
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("Usage : java -classpath scsl.jar SCSL.FindBufferSize testFile");
			System.out.println("             (to execute a jar file)");
			System.out.println("   or   java SCSL.FindBufferSize testFile");
			System.out.println("             (to execute a class)");
			System.exit(-1);
		}

	  Util util = Util.getInstance();
		int bufSize = 0;
		long time = Long.MAX_VALUE;
		long tmpTime;
		
		// Sizes run 2048, 4096, … 2097152; the next doubling, 4194304, exceeds the bound, so
		// eleven sizes are tried.
		for (int i=2*1024; i<4096000; i *= 2) {
			tmpTime = util.copyFile(args[0], new String(args[0] + ".cpy"), i);
			// The comparison is strict, so on a tie the smaller size is kept.
			if (time > tmpTime) {
				time = tmpTime;
				bufSize = i;
			}
			(new File(args[0] + ".cpy")).delete();
		}
		
		System.out.println("\nGood BufferSize : " + bufSize);
	}
}
