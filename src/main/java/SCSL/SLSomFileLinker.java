/*
 * Exposes a thin facade over one SLSOMFileLinker: the constructor creates the delegate, and nearly
 * every public method passes its arguments and return value straight through with no checks or
 * state of its own. DSSOMSetModulePath goes through Initialize, and three methods forward to
 * delegate methods with different names. DSSOMGetHeaderInfo is the only one that does more: it
 * prints the header fields the delegate fills in.
 */
package SCSL;

import com.lantatro.scsom.SLSOMFileLinker;
import com.lantatro.scsom.SLSOMInfo;

public class SLSomFileLinker {
	/**
	 * Every call reaches this one delegate, so setup sent through Initialize or the setter methods
	 * stays with this wrapper and is not shared with other wrappers.
	 */
	private SLSOMFileLinker instance;

	public SLSomFileLinker() {
		instance = null;
		instance = new SLSOMFileLinker();
	}

	public void Initialize(String szModulePath) {
		instance.Initialize(szModulePath);
	}

	public void DSSOMSetProperty() {
		instance.DSSOMSetProperty();
	}

	public void DSSOMSetProperty(String szProperty) {
		instance.DSSOMSetProperty(szProperty);
	}

	/**
	 * Alias of this class's Initialize, so a change to Initialize also changes what this method
	 * does.
	 */
	public void DSSOMSetModulePath(String szModulePath) {
		Initialize(szModulePath);
	}

	public int DSSOMSetRights(String szAuthPwd, int nSave, int nPrint, int nAccNum, int nPrintNum, int nDestroy,
			int nExpireDate, int nOleSupport, int nImgViewer, int nTxtViewer) {
		return instance.DSSOMSetRights(szAuthPwd, nSave, nPrint, nAccNum, nPrintNum, nDestroy, nExpireDate, nOleSupport,
				nImgViewer, nTxtViewer);
	}

	/**
	 * The ten-argument overload above forwards to the delegate's own ten-argument overload rather
	 * than to this one, so only this route passes nUIMode and bUnicode.
	 */
	public int DSSOMSetRights(String szAuthPwd, int nSave, int nPrint, int nAccNum, int nPrintNum, int nDestroy,
			int nExpireDate, int nOleSupport, int nImgViewer, int nTxtViewer, int nUIMode, boolean bUnicode) {
		return instance.DSSOMSetRights(szAuthPwd, nSave, nPrint, nAccNum, nPrintNum, nDestroy, nExpireDate, nOleSupport,
				nImgViewer, nTxtViewer, nUIMode, bUnicode);
	}

	public void DSSOMSetPassWord(String szAuthPwd) {
		instance.DSSOMSetPassWord(szAuthPwd);
	}

	public void DSSOMSetIntAcl(int nIndex, int nValue) {
		instance.DSSOMSetIntAcl(nIndex, nValue);
	}

	public void DSSOMSetMarkText(String szString) {
		instance.DSSOMSetMarkText(szString);
	}

	public int DSSOMCreateFile(String szSrcFileName, String szOutFileName, String szKeyFileName) {
		return instance.DSSOMCreateFile(szSrcFileName, szOutFileName, szKeyFileName);
	}

	public int CheckEnryptedFile(String szSrcFileName, String szKeyFileName) {
		return instance.CheckEnryptedFile(szSrcFileName, szKeyFileName);
	}

	public String encode(String data) {
		return instance.encode(data);
	}

	/**
	 * slSomInfo is an out-parameter: the delegate fills the fresh object, and its fields are only
	 * printed to standard output, so the caller gets nothing back.
	 */
	public void DSSOMGetHeaderInfo(String szFilename) {
		SLSOMInfo slSomInfo = new SLSOMInfo();

		instance.DSSOMGetHeaderInfo(szFilename, slSomInfo);

		System.out.println("===================================================");
		System.out.println("FileName       : " + szFilename);
		System.out.println("szGuid         : " + slSomInfo.szGuid);
		System.out.println("szSiteInfo     : " + slSomInfo.szSiteInfo);
		System.out.println("szDocUid       : " + slSomInfo.szDocUid);
		System.out.println("szSpare        : " + slSomInfo.szSpare);
		System.out.println("szWriter       : " + slSomInfo.szWriter);
		System.out.println("szCreatedData  : " + slSomInfo.szCreatedData);
		System.out.println("ACL Save       : " + slSomInfo.bSaveAuth);
		System.out.println("ACL Print      : " + slSomInfo.bPrintAuth);
		System.out.println("ACL ReadCount  : " + slSomInfo.bCheckRead);
		System.out.println("AccessCount    : " + slSomInfo.nReadCount);
		System.out.println("ACL PrintCount : " + slSomInfo.bCheckPrint);
		System.out.println("PrintCount     : " + slSomInfo.nPrintCount);
		System.out.println("ACL Expired    : " + slSomInfo.bCheckExpired);
		System.out.println("StartDate      : " + slSomInfo.szStartDate);
		System.out.println("EndDate        : " + slSomInfo.szEndDate);
		System.out.println("===================================================");
	}

	public void CheckSomModule(String szFolder) {
		instance.CheckSomModule(szFolder);
	}

	public String GetDocUID(String docFile, String keyFilePath) {
		return instance.GetDocUID(docFile, keyFilePath);
	}
	
	/**
	 * Forwards to GetVerificationData, which has no DSSOM prefix; SetVerificationData and
	 * CodeSignFile below differ from their public names in the same way.
	 */
	public String DSSOMGetVerificationData(String somFilePath, String keyFilePath) {
		return instance.GetVerificationData(somFilePath, keyFilePath);
	}
	
	public int DSSOMSetVerificationData(String somFilePath, String keyFilePath, String data) {
		return instance.SetVerificationData(somFilePath, keyFilePath, data);
	}
	
	public boolean DSSOMSetUserInfo(String szUserInfo) {
		return instance.DSSOMSetUserInfo(szUserInfo);
	}
	
	public int DSCodeSignFile(String szSrcFileName) {
		return instance.CodeSignFile(szSrcFileName);
	}
}
