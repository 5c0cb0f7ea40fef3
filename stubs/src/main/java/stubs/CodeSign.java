/*
 * Stand-in for the code-signing tool that SLSOMFileMan.CodeSignFile runs (setting CodeSignCmd).
 * Usage: stubs.CodeSign <keystore.p12> <file>
 * Signs the file with SHA256withRSA under the key "codesign" of a local PKCS12 keystore
 * (password "changeit"; made with the JDK keytool when missing) and writes the detached
 * signature to <file>.sig. Exit code 0 on success.
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

public class CodeSign {
	static final String ALIAS = "codesign";
	static final char[] PASS = "changeit".toCharArray();

	public static void main(String[] args) throws Exception {
		if (args.length != 2 || !new File(args[1]).isFile()) {
			System.err.println("usage: stubs.CodeSign <keystore.p12> <file>");
			System.exit(2);
		}
		File ks = new File(args[0]);
		if (!ks.exists()) {
			int rc = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASS),
					"-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=SOM Code Signing").inheritIO().start().waitFor();
			if (rc != 0)
				System.exit(3);
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, PASS);
		}
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign((PrivateKey) store.getKey(ALIAS, PASS));
		byte[] buf = new byte[65536];
		try (InputStream in = new FileInputStream(args[1])) {
			for (int n; (n = in.read(buf)) != -1;)
				sig.update(buf, 0, n);
		}
		try (FileOutputStream out = new FileOutputStream(args[1] + ".sig")) {
			out.write(sig.sign());
		}
		System.out.println("CodeSign: " + args[1] + ".sig");
	}
}
