/*
 * Builds and parses a binary document header made of nested, length-prefixed records.
 * CreateSfiInfo, CreateVfiInfo, CreateMacInfo, createDacInfo and CreateDocuGradeDacInfo each emit
 * a record list through the addDSBsType overloads, behind a 4-byte count that is patched in once
 * writing ends. CreateDsHeadInfo, CreateDsHeadInfoDAC and CreateHeaderDocuGrade wrap each list in
 * size-prefixed layers around an ID 0 capsule, join the sections behind a section count, and
 * zero-pad to a 16-byte multiple. A digest of the SFI bytes and master key goes into the VFI info
 * before CreateVfiInfo runs. DecomposeDsHeadInfo walks the same nesting recursively and copies key
 * payloads into caller buffers.
 */
package com.lantatro.scsl;

import com.lantatro.crypto.Hash;
import com.lantatro.crypto.HashException;
import com.lantatro.custom.DocUID;
import com.lantatro.util.Log;
import com.lantatro.util.PropertyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class SLDsHeader {
	/**
	 * Shared singletons; sUtil does every integer-to-byte conversion and buffer copy, so the byte
	 * order of each length and ID field written here is whatever intsToBytes produces.
	 */
	SLBsUtil			sUtil = SLBsUtil.getInstance();
	Log					slLog = Log.getInstance();
	DocUID				sDocUID = DocUID.getInstance();

	/**
	 * When nonzero, CreateSfiInfo adds record 5011. Its one-byte payload is "1" when
	 * CheckExtensionSupportFile(strSrcPath) returns 0 and "0" otherwise; strSrcPath is read only
	 * in that case.
	 */
	int		nSimpleEnc = 0;
	String	strSrcPath = new String();

	/**
	 * These strings start empty rather than null, so the getBytes() calls in CreateSfiInfo cannot
	 * throw on an unset field.
	 */
	private String systemName = new String();
	private String docuKind = new String();
	private String docuGrade = new String();
	private String strCustom = new String();
	/**
	 * strMacExpireDate gates both the expire-date and destroy-option records in CreateMacInfo: the
	 * two are written only when it is non-empty. strDestroyOption defaults to "0".
	 */
	private String strMacExpireDate = new String();
	private String strDestroyOption = "0";
	
	/**
	 * Only the exact value 1 adds the group hierarchy record 5008; other nonzero values do not.
	 */
	int		nAddCreatorGroupHieracy = 0;

	/**
	 * Package-private, so only classes in com.lantatro.scsl can create instances.
	 */
	SLDsHeader() {}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setDocuKind(String docuKind) {
		this.docuKind = docuKind;
	}

	public void setDocuGrade(String docuGrade) {
		this.docuGrade = docuGrade;
	}

	public void setStrCustom(String strCustom) {
		this.strCustom = strCustom;
	}

	public void setStrMacExpireDate(String strMacExpireDate) {
		this.strMacExpireDate = strMacExpireDate;
	}
	
	public void setStrDestroyOption(String strDestroyOption) {
		this.strDestroyOption = strDestroyOption;
	}
	
	/**
	 * Serializes the SFI section: a placeholder count, a marker record (ID 20001, value 1010),
	 * then one record per available field. Each addDSBsType call that returns true bumps
	 * nCapsuleCount, and a field whose source is null is skipped without counting. Generated UIDs
	 * are written back into sfiInfo, so the caller's object changes as a side effect.
	 */
	private byte[] CreateSfiInfo(SLDsSfiInfo sfiInfo) {
		ByteArrayOutputStream	baos = new ByteArrayOutputStream();

		int nAutoGenDocUID = 0;
		// Read once per call; 1 enables generating a DocUID when sfiInfo carries none.
		nAutoGenDocUID = PropertyManager.getInstance().readInteger("useAutoGenDocUID", 0);
		
		int nCapsuleCount = 0;
		byte[] bsfiInfo = null; 
		try {
			// Reserves the first 4 bytes. A ByteArrayOutputStream cannot be rewritten in place, so
			// the real count is patched into the copied array at the end.
			baos.write( sUtil.intsToBytes(nCapsuleCount) );
		} catch (Exception ex) { }

		if (addDSBsType(baos, 20001, 1010))
			nCapsuleCount++;

		// Servertime is written with a fixed length of 16 through the sized overload, which copies
		// exactly inSize bytes. A shorter array would make ByteArrayOutputStream.write throw
		// IndexOutOfBoundsException, and that exception is not caught here.
		if (addDSBsType(baos, 5001, 16, sfiInfo.szSfiServertime))
			nCapsuleCount++;
		if (addDSBsType(baos, 5002, sfiInfo.szSfiServerPath))
			nCapsuleCount++;
		if (addDSBsType(baos, 5003, sfiInfo.szSfiWriterID))
			nCapsuleCount++;
		if (addDSBsType(baos, 5004, sfiInfo.szSfiWriterName))
			nCapsuleCount++;
		if (addDSBsType(baos, 5012, sfiInfo.szSfiServerID))
			nCapsuleCount++;
		if (addDSBsType(baos, 5013, sfiInfo.szSfiServerName))
			nCapsuleCount++;
		// The String settings go through the byte[] overload. They are re-encoded with the
		// AnsiCharset property before their length is measured.
		if (addDSBsType(baos, 5006, systemName.getBytes()))
			nCapsuleCount++;
		if (addDSBsType(baos, 5015, docuKind.getBytes()))
			nCapsuleCount++;
		if (addDSBsType(baos, 5017, strCustom.getBytes()))
			nCapsuleCount++;
		if (addDSBsType(baos, 5016, docuGrade.getBytes()))
			nCapsuleCount++;

		if (addDSBsType(baos, 5018, sfiInfo.szSfiServerPathW))
			nCapsuleCount++;
		if (addDSBsType(baos, 5019, sfiInfo.szSfiWriterIDW))
			nCapsuleCount++;
		if (addDSBsType(baos, 5020, sfiInfo.szSfiWriterNameW))
			nCapsuleCount++;
		if (addDSBsType(baos, 5021, sfiInfo.szSfiWriterGrpNameW))
			nCapsuleCount++;
		if (addDSBsType(baos, 5022, sfiInfo.szSfiServerNameW))
			nCapsuleCount++;

		if (nSimpleEnc != 0)
		{
			String	isSupport = null;

			// A result of 0 maps to payload "1"; any other result maps to "0".
			if ( sUtil.CheckExtensionSupportFile(strSrcPath) == 0 )
				isSupport = "1";
			else
				isSupport = "0";

			if (addDSBsType(baos, 5011, 1, isSupport.getBytes()))
				nCapsuleCount++;
		}

		// The group hierarchy record depends on the flag, but the group-name record after it is
		// written unconditionally.
		if( nAddCreatorGroupHieracy == 1 )
			if (addDSBsType(baos, 5008, sfiInfo.szSfiGroupHierachy))
				nCapsuleCount++;		
		if (addDSBsType(baos, 5005, sfiInfo.szSfiWriterGrpName))
			nCapsuleCount++;
		
		slLog.out("ERROR", "DSBSDT_SFI_SRCFILE_SIZE : " + sfiInfo.srcFileSize);
		// A zero or negative source size leaves the record out entirely instead of writing a zero.
		if (sfiInfo.srcFileSize > 0)
			if (addDSBsType(baos, 5010, sfiInfo.srcFileSize))
				nCapsuleCount++;
		if (addDSBsType(baos, 5009, sfiInfo.srcCreateDate))
			nCapsuleCount++;
		if (addDSBsType(baos, 5007, sfiInfo.createPlaceIP))
			nCapsuleCount++;
		
		// An algorithm of 0 omits record 5025, so a reader finds no algorithm field rather than a
		// zero value.
		if (sfiInfo.algorithm != 0)
			if( addDSBsType(baos, 5025, sfiInfo.algorithm) )
				nCapsuleCount++;
		
		// A DocUID supplied by the caller is emitted as is, with no length check. The 1..32 length
		// limit applies only to a generated one.
		if (sfiInfo.szSfiDocUID.length > 0)
		{
			if (addDSBsType(baos, 5028, sfiInfo.szSfiDocUID))
			nCapsuleCount++;
		}
		else if(nAutoGenDocUID == 1)
		{
			String strDocUidPrefix = new String();
			strDocUidPrefix = PropertyManager.getInstance().readString("DocUidPrefix", "");
			
			int nDocUIDWithoutMAC = PropertyManager.getInstance().readInteger("DocUIDWithoutMAC", 0);
			// DocUIDWithoutMAC 0 (the default) selects MakeDocumentUID and any other value
			// MakeDocumentUIDWithoutMAC. Both receive the DocUidPrefix property, which is empty by
			// default.
			if(nDocUIDWithoutMAC == 0)
				sfiInfo.szSfiDocUID = sDocUID.MakeDocumentUID(strDocUidPrefix);
			else
				sfiInfo.szSfiDocUID = sDocUID.MakeDocumentUIDWithoutMAC(strDocUidPrefix);
			
			// The generated UID is stored into sfiInfo before this check. A UID of 0 or more than
			// 32 bytes therefore stays on the object while its record is left out.
			if(sfiInfo.szSfiDocUID.length > 0 && sfiInfo.szSfiDocUID.length <= 32 ) // DOCUID 길이 체크
			{
				if (addDSBsType(baos, 5028, sfiInfo.szSfiDocUID))
					nCapsuleCount++;
			}
		}

		// Record 5039 is written from the trace path, or from szSfiServerPathW when the trace path
		// is blank after trimming. Either way a reader finds the same ID whenever the chosen
		// source is non-null.
		String	strSfiTraceDocPath = new String(sfiInfo.szSfiTraceDocPath);
		if (strSfiTraceDocPath.trim().isEmpty()) {
			if (addDSBsType(baos, 5039, sfiInfo.szSfiServerPathW))
			{
				nCapsuleCount++;
			}
			else
			{
				slLog.out("addDSBsType(baos, SLBsDataType.DSBSDT_SFI_DOC_PATHW sfiInfo.szSfiServerPathW failed... ");
			}
		} else {
			if (addDSBsType(baos, 5039, sfiInfo.szSfiTraceDocPath))
			{
				nCapsuleCount++;
			}
			else
			{
				slLog.out("addDSBsType(baos, SLBsDataType.DSBSDT_SFI_DOC_PATHW sfiInfo.szSfiTraceDocPath failed... ");
			}
		}

		//BRANCHES BEGIN
		String	strSfiBranchUID = new String(sfiInfo.szSfiBranchUID);
		// A blank branch UID is generated the same way as the auto DocUID above, but without
		// consulting useAutoGenDocUID. Each call with a blank branch UID therefore creates one and
		// stores it into sfiInfo, and a later call on the same object reuses it.
		if (strSfiBranchUID.trim().isEmpty()) {
			String strDocUidPrefix = new String();
			strDocUidPrefix = PropertyManager.getInstance().readString("DocUidPrefix", "");
			
			int nDocUIDWithoutMAC = PropertyManager.getInstance().readInteger("DocUIDWithoutMAC", 0);
			if(nDocUIDWithoutMAC == 0)
				sfiInfo.szSfiBranchUID = sDocUID.MakeDocumentUID(strDocUidPrefix);
			else
				sfiInfo.szSfiBranchUID = sDocUID.MakeDocumentUIDWithoutMAC(strDocUidPrefix);
			
			// A length of 0 or above 32 leaves the branch UID record out; the empty block is that
			// skip case.
			if(sfiInfo.szSfiBranchUID.length <= 0 || sfiInfo.szSfiBranchUID.length > 32 ) {// DOCUID 길이 체크
			} else {
				if (addDSBsType(baos, 5040, sfiInfo.szSfiBranchUID))
					nCapsuleCount++;
				else
					slLog.out("addDSBsType(baos, SLBsDataType.DSBSDT_SFI_DOC_BRANCH_UID sfiInfo.szSfiBranchUID failed... ");
			}
		} else {
			if (addDSBsType(baos, 5040, sfiInfo.szSfiBranchUID))
				nCapsuleCount++;
			else
				slLog.out("addDSBsType(baos, SLBsDataType.DSBSDT_SFI_DOC_BRANCH_UID sfiInfo.szSfiBranchUID 2 failed... ");
		}

		String	strSfiParentBranchUID = new String(sfiInfo.szSfiParentBranchUID);
		// Record 5038 is written from szSfiParentBranchUID whether or not it is blank; the test
		// only changes the failure log text.
		if (strSfiParentBranchUID.trim().isEmpty()) {
			if (addDSBsType(baos, 5038, sfiInfo.szSfiParentBranchUID))
				nCapsuleCount++;
			else
				slLog.out("addDSBsType(baos, SLBsDataType.DSBSDT_SFI_DOC_PARENT_BRANCH_UID sfiInfo.szSfiParentBranchUID failed... ");
		} else {
			if (addDSBsType(baos, 5038, sfiInfo.szSfiParentBranchUID))
				nCapsuleCount++;
			else
				slLog.out("addDSBsType(baos, SLBsDataType.DSBSDT_SFI_DOC_PARENT_BRANCH_UID sfiInfo.szSfiParentBranchUID 2 failed... ");
		}
		//BRANCHES END


		// write the capsule count into the leading 4 bytes
		bsfiInfo = baos.toByteArray();
		// Patches the real count over the placeholder; for example, the marker plus 22 field
		// records make bytes 0..3 hold intsToBytes(23).
		System.arraycopy(sUtil.intsToBytes(nCapsuleCount), 0, bsfiInfo, 0, 4);
		return bsfiInfo;
	}

	
	/**
	 * Serializes the VFI section: marker 20001/1020, master key (5102), direction (5103) and hash
	 * value (5101). szVfiHashValue must already hold the digest set by the header builders. Its
	 * .length is read before addDSBsType runs, so a null array throws rather than being skipped.
	 */
	private byte [] CreateVfiInfo(SLDsVfiInfo vfiInfo)
	{
		ByteArrayOutputStream	baos = new ByteArrayOutputStream();
		int			nCapsuleCount = 0;
		byte[] bvfiInfo = null;

		try {
			baos.write( sUtil.intsToBytes(nCapsuleCount) );
		} catch (Exception ex) { }

		if (addDSBsType(baos, 20001, 1020))
			nCapsuleCount++;

		// The key and hash arrays are written at full array length through the sized overload.
		// This bypasses the charset conversion and GetStringLength applied to plain byte[] fields.
		if (addDSBsType(baos, 5102, vfiInfo.szVfiMasterKey.length, vfiInfo.szVfiMasterKey))
			nCapsuleCount++;
		if (addDSBsType(baos, 5103, vfiInfo.szVfiPdirection))
			nCapsuleCount++;
		if (addDSBsType(baos, 5101, vfiInfo.szVfiHashValue.length, vfiInfo.szVfiHashValue))
			nCapsuleCount++;

		// write the capsule count into the leading 4 bytes
		bvfiInfo = baos.toByteArray();
		System.arraycopy(sUtil.intsToBytes(nCapsuleCount), 0, bvfiInfo, 0, 4);
		return bvfiInfo;
	}

	/**
	 * Serializes the MAC section: marker 20001/1030, category ID, key and name, the optional
	 * expiry pair, then the wide ID and name. The record count depends on strMacExpireDate, so
	 * headers for the same macInfo can differ by two records.
	 */
	private byte [] CreateMacInfo(SLDsMacInfo macInfo)
	{
		ByteArrayOutputStream	baos = new ByteArrayOutputStream();
		byte[] bmacInfo = null; 
		int nInSize = 0;
		int nCapsuleCount = 0;
		try {
			baos.write( sUtil.intsToBytes(nCapsuleCount) );
		} catch (Exception ex) { }

		if (addDSBsType(baos, 20001, 1030))
			nCapsuleCount++;

		if (addDSBsType(baos, 5201, macInfo.szMacCategoryID))
			nCapsuleCount++;
		if (addDSBsType(baos, 5202, macInfo.szMacCategoryKey.length, macInfo.szMacCategoryKey))
			nCapsuleCount++;
		if (addDSBsType(baos, 5203, macInfo.szMacCategoryName))
			nCapsuleCount++;

		// compareTo("") != 0 holds for any non-empty string, including one made only of spaces.
		if((strMacExpireDate.compareTo("")) != 0)
		{
			slLog.out("DSAPIEncFileV2AddExpireDate...MacExpireDate is NULL... => MacCount is 4 ... not Write Info MacExpireDate and DestroyOption ... ");
			
			byte[] szMacExpireDate = new byte[32];
			szMacExpireDate = strMacExpireDate.getBytes();
			// The bound passed to GetStringLength is min(8, byte count). At most the first 8 bytes
			// of the encoded date are considered, and a shorter string passes its own length.
			nInSize = sUtil.GetStringLength(szMacExpireDate, Math.min(8, szMacExpireDate.length));
			if (addDSBsType(baos, 5206, nInSize, szMacExpireDate))
				nCapsuleCount++;
			
			byte[] szDestroyOption = new byte[32];
			szDestroyOption = strDestroyOption.getBytes();
			// The same scheme with a bound of min(1, length); an empty option passes 0 and
			// produces a record with no payload.
			nInSize = sUtil.GetStringLength(szDestroyOption, Math.min(1, szDestroyOption.length));
			if (addDSBsType(baos, 5207, nInSize, szDestroyOption))
				nCapsuleCount++;
		}
		
		// The wide ID and name come last, so their position in the list shifts by two records when
		// the expiry pair is present.
		if (addDSBsType(baos, 5208, macInfo.szMacCategoryIDW))
			nCapsuleCount++;
		if (addDSBsType(baos, 5209, macInfo.szMacCategoryNameW))
			nCapsuleCount++;

		bmacInfo = baos.toByteArray();
		System.arraycopy(sUtil.intsToBytes(nCapsuleCount), 0, bmacInfo, 0, 4);
		return bmacInfo;
	}
	
	/**
	 * Serializes one user's access entry: marker 20001/1040, the permission fields in a fixed ID
	 * order, and the wide ID and name. Four server records follow only when isServerID() is true.
	 * Each entry carries its own patched count, so callers can prefix it with its length and
	 * concatenate entries.
	 */
	private byte [] createDacInfo(UserDACInfo userDACInfo)
	{
		ByteArrayOutputStream	baos = new ByteArrayOutputStream();
		byte[] bDacInfo = null;
		int nCapsuleCount = 0;

		try {
			baos.write( sUtil.intsToBytes(nCapsuleCount) );
		} catch (Exception ex) { }

		if (addDSBsType(baos, 20001, 1040))
			nCapsuleCount++;

		if (addDSBsType(baos, 5301, userDACInfo.typeAuth))
			nCapsuleCount++;
		if (addDSBsType(baos, 5302, userDACInfo.id))
			nCapsuleCount++;
		if (addDSBsType(baos, 5303, userDACInfo.idName))
			nCapsuleCount++;
		if (addDSBsType(baos, 5304, userDACInfo.encDocuKey.length, userDACInfo.encDocuKey))
			nCapsuleCount++;
		if (addDSBsType(baos, 5305, userDACInfo.readAuth))
			nCapsuleCount++;
		if (addDSBsType(baos, 5306, userDACInfo.readNumLimit))
			nCapsuleCount++;
		if (addDSBsType(baos, 5307, userDACInfo.editAuth))
			nCapsuleCount++;
		if (addDSBsType(baos, 5308, userDACInfo.decryptAuth))
			nCapsuleCount++;
		if (addDSBsType(baos, 5309, userDACInfo.somAuth))
			nCapsuleCount++;
		if (addDSBsType(baos, 5310, userDACInfo.printAuth))
			nCapsuleCount++;
		if (addDSBsType(baos, 5311, userDACInfo.printNumLimit))
			nCapsuleCount++;
		if (addDSBsType(baos, 5312, userDACInfo.printMarkingAuth))
			nCapsuleCount++;
		// expireDate is a String, so it is first converted by getBytes() with the platform
		// charset, then re-encoded with AnsiCharset by the byte[] overload.
		if (addDSBsType(baos, 5313, userDACInfo.expireDate.getBytes()))
			nCapsuleCount++;
		if (addDSBsType(baos, 5314, userDACInfo.autoDestroyAuth))
			nCapsuleCount++;
		if (addDSBsType(baos, 5315, userDACInfo.changeAuth))
			nCapsuleCount++;

		if (addDSBsType(baos, 5317, userDACInfo.idW))
			nCapsuleCount++;
		if (addDSBsType(baos, 5316, userDACInfo.idNameW))
			nCapsuleCount++;

		// All four server records are gated together; without isServerID() the entry has no server
		// fields at all.
		if (userDACInfo.isServerID())
		{
			if (addDSBsType(baos, 5327, userDACInfo.serverID))
				nCapsuleCount++;
			if (addDSBsType(baos, 5328, userDACInfo.serverName))
				nCapsuleCount++;
			if (addDSBsType(baos, 5329, userDACInfo.serverNameW))
				nCapsuleCount++;
			if (addDSBsType(baos, 5330, userDACInfo.encMasterKey))
				nCapsuleCount++;
		}
		
		// Only typeAuth 51 or 56 adds record 5324 with payload "1"; no other value produces it.
		if (userDACInfo.typeAuth == 51 ||
			userDACInfo.typeAuth == 56)
		{
			if (addDSBsType(baos, 5324, "1".getBytes()))
				nCapsuleCount++;
		}
		
		bDacInfo = baos.toByteArray();
		System.arraycopy(sUtil.intsToBytes(nCapsuleCount), 0, bDacInfo, 0, 4);
		return bDacInfo;
	}

	/**
	 * Builds the header for a plain document from three sections (SFI, VFI, MAC) and returns
	 * [3][size][section]... zero-padded to a 16-byte multiple. Each section nests as [1][capsule
	 * size][[0][inner size][[1][info size][info]]], the layout DecomposeDsHeadInfo unwraps. Throws
	 * SCSLException(-12) when a stage yields no bytes and 4010 when hashing fails. headInfo is
	 * mutated: sfiInfo may gain generated UIDs, and vfiInfo receives the digest.
	 */
	public byte[] CreateDsHeadInfo(SLDsHeadInfo headInfo) throws SCSLException
	{
		slLog.out("CreateDsHeadInfo()");

		int nInSize = 0, nOutSize = 0;
		int nCount = 0, nMemSp = 0, nHeadDataCount = 0, nHeadSp = 0;
		int nEndianValue = 0;

		byte[] bIntArray = null;
		byte[] bOutData = null;
		// These are fixed scratch buffers. Each section's info plus 24 header bytes has to fit in
		// bInInfo, and bTempHead must hold all three sections at info plus 28 bytes each.
		byte[] bInInfo = new byte[2048];
		byte[] bOutInfo = new byte[2048];
		byte[] bTempHead = new byte[2048];

		// 2.1 DS Header - SFI Info set
		nCount++;
		bOutData = CreateSfiInfo(headInfo.sfiInfo);
		nOutSize = bOutData.length;
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		{
			// The digest covers the SFI bytes just built, followed by the VFI master key, and is
			// stored in vfiInfo before CreateVfiInfo runs; moving this after that call would
			// serialize a stale hash. Algorithm=ARIA selects the CMVP instance, and any other
			// value (default AES) selects HAS160.
			Hash		has160 = null;
	
			try {
				if(PropertyManager.getInstance().readString("Algorithm", "AES").compareTo("ARIA")==0) {
					has160 = Hash.getInstance("CMVP");
				} else {
					has160 = Hash.getInstance("HAS160");
				}
				has160.init(5);
				has160.update(bOutData, 0, bOutData.length);
				has160.update(headInfo.vfiInfo.szVfiMasterKey, 0, headInfo.vfiInfo.szVfiMasterKey.length);
				byte[] _hash = has160.doFinal();
				headInfo.vfiInfo.setSzVfiHashValue(_hash);
			} catch (HashException ex) {
				throw new SCSLException(4010);
			}
		}

		// Inner layer: [count 1][SFI length][SFI bytes]. nMemSp ends at 8 plus the SFI length, for
		// example 308 for a 300-byte SFI.
		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );	nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );	nMemSp += 4;
		sUtil.memCopy( bOutData, nOutSize, bInInfo, nMemSp );
		nMemSp  += nOutSize ;

		// ss capsule.
		nCount = nOutSize = 0;	nInSize = nMemSp;
		// Capsule layer: CreateCapsuleData prefixes ID 0 and the inner length, so the 308-byte
		// inner layer becomes a 316-byte capsule in bOutInfo.
		nOutSize = CreateCapsuleData(0, nInSize, bInInfo, bOutInfo);
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nMemSp = 0;
		nCount ++;
		// bInInfo is cleared and reused for the middle layer [1][capsule length][capsule], which
		// is 324 bytes in the running example.
		sUtil.memSet(bInInfo, bInInfo.length);
		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );		nMemSp += 4;
		sUtil.memCopy(bOutInfo , nOutSize, bInInfo, nMemSp);
		nMemSp += nOutSize;

		
		nCount = nOutSize = 0;	nInSize = nMemSp;
		nEndianValue = nInSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		// Appends [middle length][middle] to the accumulated head, 4 + 324 = 328 bytes in the
		// example, and counts one section.
		sUtil.memCopy( bIntArray, 4, bTempHead, nHeadSp  );	nHeadSp += 4;
		sUtil.memCopy( bInInfo , nInSize, bTempHead, nHeadSp );	nHeadSp += nInSize;
		nHeadDataCount ++;

		// Both scratch buffers are zeroed before the next section reuses them from offset 0.
		sUtil.memSet( bInInfo, bInInfo.length );
		sUtil.memSet( bOutInfo, bOutInfo.length );

		// 2.2 DS Header - VFI Info Set
		nInSize = nOutSize = 0;
		nMemSp = 0;

		nCount = 0;
		nCount++;
		// The VFI section gets the same three-layer wrapping; its hash record now carries the
		// digest computed above.
		bOutData = CreateVfiInfo(headInfo.vfiInfo);
		nOutSize = bOutData.length;
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		sUtil.memCopy(bOutData, nOutSize, bInInfo, nMemSp );

		nMemSp  += nOutSize ;

		// ss capsule.
		nCount = nOutSize = 0;	nInSize = nMemSp;
		nOutSize = CreateCapsuleData(0, nInSize, bInInfo, bOutInfo);
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nMemSp = 0;
		nCount ++;

		sUtil.memSet( bInInfo, bInInfo.length );
		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		sUtil.memCopy(bOutInfo, nOutSize, bInInfo, nMemSp );

		nMemSp  += nOutSize ;

		nCount = nOutSize = 0;	nInSize = nMemSp;
		nEndianValue = nInSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bTempHead, nHeadSp  );nHeadSp += 4;
		sUtil.memCopy(bInInfo, nInSize, bTempHead, nHeadSp );nHeadSp += nInSize;
		nHeadDataCount ++;


		sUtil.memSet( bInInfo, bInInfo.length );
		sUtil.memSet( bOutInfo, bOutInfo.length );

		// 2.3 DS Header - MAC Info Set
		nInSize = nOutSize = 0;
		nMemSp = 0;

		nCount = 0;
		nCount++;
		// The MAC section is wrapped the same way. It is the last of the three, so nHeadDataCount
		// reaches 3.
		bOutData = CreateMacInfo(headInfo.macInfo);
		nOutSize = bOutData.length;
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		sUtil.memCopy(bOutData, nOutSize, bInInfo, nMemSp );

		nMemSp  += nOutSize ;

		// ss capsule.
		nCount = nOutSize = 0;	nInSize = nMemSp;
		nOutSize = CreateCapsuleData(0, nInSize, bInInfo, bOutInfo);
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nMemSp = 0;
		nCount ++;

		sUtil.memSet( bInInfo, bInInfo.length );
		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		sUtil.memCopy(bOutInfo, nOutSize, bInInfo, nMemSp );

		nMemSp  += nOutSize ;

		nCount = nOutSize = 0;	nInSize = nMemSp;
		nEndianValue = nInSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bTempHead, nHeadSp  );nHeadSp += 4;
		sUtil.memCopy(bInInfo, nInSize, bTempHead, nHeadSp );nHeadSp += nInSize;
		nHeadDataCount ++;


		// Final layout: the section count, then only the nHeadSp bytes actually used in bTempHead;
		// the unused tail of the buffer is not copied.
		ByteArrayOutputStream	baos = new ByteArrayOutputStream();
		bIntArray = sUtil.intsToBytes( nHeadDataCount );
		baos.write(  bIntArray, 0, bIntArray.length );
		baos.write( bTempHead, 0, nHeadSp );
		
		int	padHeadSize = 0;
        // Pads with zero bytes to a 16-byte boundary. For example, 989 bytes gives 989 % 16 = 13,
        // so 3 pad bytes make 992. An exact multiple yields 16 here, and the test skips padding.
        padHeadSize = 16 - baos.size()%16;
        if( padHeadSize < 16 )
        {
	        byte[]	padHeadBuf = new byte[padHeadSize];
	    	baos.write( padHeadBuf, 0, padHeadBuf.length );
        }
		slLog.out("CreateDsHeadInfo() sucess");
		return baos.toByteArray();
	}

	/**
	 * Writes [nID][nInDataSize][first nInDataSize bytes of bInData] into bOutData from offset 0
	 * and returns 8 + nInDataSize. A negative size returns 0, which every caller treats as
	 * failure. All callers pass ID 0, the value DecomposeDsHeadInfo recurses into.
	 */
	private int CreateCapsuleData(int nID, int nInDataSize, byte[] bInData, byte[] bOutData)
	{
		if (nInDataSize < 0)
			return 0;

		byte[] bIntArray = new byte[4];
		int nOffset = 0, nEndianValue = 0;

		nEndianValue = nID;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bOutData, nOffset  );nOffset += 4;
		nEndianValue = nInDataSize;	bIntArray = sUtil.intsToBytes( nInDataSize );
		sUtil.memCopy(bIntArray, 4,  bOutData, nOffset  );nOffset += 4;

		sUtil.memCopy(bInData, nInDataSize, bOutData, nOffset);
		nOffset += nInDataSize;

		return nOffset;
	}

	/**
	 * Walks a header from the Create methods and extracts keys. Level one is
	 * [count][size][block]..., each block is [count][size][record]..., and each record is
	 * [id][dataSize][payload]. ID 0 payloads are parsed recursively as another level-one list;
	 * 5102 is copied to bMasterKey, 5202 and 5304 to bCategoryKey, and other IDs are ignored.
	 * Returns 0, or -12 or a nested code at the first failed size check.
	 */
	public int DecomposeDsHeadInfo(byte[] bheadInfo, int nHeadSize, byte[] bMasterKey, byte[] bCategoryKey)
	{
		slLog.out("DecomposeDsHeadInfo()");
		
		int nResult = 0;
		int nInfoCount1 = 0, nInfoSize1 = 0, nInfoCount2 = 0, nInfoSize2 = 0, nDataID =0, nDataSize = 0;
		int nHeadSp = 0, nDataSp = 0, nInfoSp = 0, nTemp = 0, nEndianValue = 0;
		// Each recursion level allocates its own three 61440-byte buffers, and blocks larger than
		// bInfo are rejected.
		byte[] bInfo = new byte[61440];
		byte[] bData = new byte[61440];
		byte[] bData2 = new byte[61440];
		
		// DS Head parsing
		nTemp = sUtil.GetInttoBytes(bheadInfo,0); nEndianValue = nTemp;
		// The first int is the block count at this level. The loop is driven by it, so trailing
		// padding after the last block is never read.
		nInfoCount1 = nEndianValue; 
		nHeadSp += 4;

		for ( int n = 0 ; n < nInfoCount1 ;n++ )
		{
			nInfoSize1 = nInfoCount2 = 0;	nInfoSp = 0;
			sUtil.memSet( bInfo, 61440 );
	
			// nHeadSize, not bheadInfo.length, bounds every read at this level. A recursive call
			// passes the payload's dataSize, so nested reads stay inside that payload.
			if ((nHeadSize < (nHeadSp + 4)))
			{
				System.out.println("DecomposeDsHeadInfo  nHeadSize err1: " + nHeadSize);
				return -12;
			}
	
			nTemp = sUtil.GetInttoBytes(bheadInfo,nHeadSp); nEndianValue = nTemp;
			nInfoSize1 = nEndianValue; 
			nHeadSp  += 4;
	
	
			// capsule size check
			if ((nInfoSize1 < 0) || (nInfoSize1 > bInfo.length) || ((nHeadSize - nHeadSp) < nInfoSize1))
			{
				System.out.println("DecomposeDsHeadInfo  nInfoSize err1: " + nInfoSize1);
				return -12;
			}
			// The checks above keep the slice within both nHeadSize and bInfo; a negative size is
			// rejected so the read position can never move backwards.
			sUtil.memCopy(bheadInfo, nHeadSp, nInfoSize1, bInfo,0);

			nHeadSp += nInfoSize1;
	
			// capsule infomation parsing.
			nTemp = sUtil.GetInttoBytes(bInfo,nInfoSp); nEndianValue = nTemp;
			// The block's leading int is its record count: 1 for each section's wrapper blocks,
			// and the patched capsule count inside a section's info.
			nInfoCount2 = nEndianValue; 
			nInfoSp += 4;
	
			for (int i = 0 ; i < nInfoCount2 ; i++)
			{
				nInfoSize2 = nDataID = nDataSize = nDataSp = 0;
				sUtil.memSet( bData, 61440 );
				sUtil.memSet( bData2, 61440 );

				if ((nInfoSize1 < (nInfoSp + 4)))
				{
					System.out.println("DecomposeDsHeadInfo  nInfoSize err2: " + nInfoSize1);
					return -12;
				}
	
				// DataSize parsing 
				nTemp = sUtil.GetInttoBytes(bInfo,nInfoSp); nEndianValue = nTemp;
				nInfoSize2 = nEndianValue;
				nInfoSp += 4;
	
				// A record must fit in what remains of the block, nInfoSize1 - nInfoSp.
				if ((nInfoSize2 < 0) || ((nInfoSize1 - nInfoSp) < nInfoSize2))
				{
					System.out.println("DecomposeDsHeadInfo  nInfoSize err3: " + nInfoSize2);
					return -12;
				}
	
				// capsule infomation.
				sUtil.memCopy( bInfo, nInfoSp, nInfoSize2, bData,0);
				nInfoSp += nInfoSize2;
			
				// data parsing
				nTemp = sUtil.GetInttoBytes(bData,nDataSp); nEndianValue = nTemp; nDataID = nEndianValue; 
				nDataSp += 4;
				nTemp = sUtil.GetInttoBytes(bData,nDataSp); nEndianValue = nTemp; nDataSize = nEndianValue; 
				nDataSp += 4;
	
		
				// The payload must fit inside the record after its [id][dataSize] header; a record
				// of size 12, for example, holds at most 4 payload bytes.
				if ((nDataSize < 0) || ((nInfoSize2 - nDataSp) < nDataSize))
				{
					System.out.println("DecomposeDsHeadInfo  nDataSize err 4: " + nDataSize);
					return -12;
				}
				sUtil.memCopy(bData , nDataSp, nDataSize,  bData2,  0);
				nDataSp += nDataSize;
	
				// ID 0 marks a capsule whose payload is another level-one list. The call recurses
				// with the payload size as its bound and returns any nested error code unchanged.
				if (nDataID == 0)
				{
					nResult =  DecomposeDsHeadInfo(bData2, nDataSize, bMasterKey, bCategoryKey);
					if (nResult != 0)
					{
						System.out.println("DecomposeDsHeadInfo  err 5: " + nResult);
						return nResult;
					}
				}
				else if (nDataID == 5102)
				{
					// The key is copied to offset 0 of the caller's buffer, which must be non-null
					// and hold at least dataSize bytes. Bytes past dataSize keep their previous
					// contents.
					if (bMasterKey == null || nDataSize > bMasterKey.length)
					{
						System.out.println("DecomposeDsHeadInfo  nDataSize err 6: " + nDataSize);
						return -12;
					}
					sUtil.memCopy(bData2, 0, nDataSize,  bMasterKey, 0);
				}
				else if (nDataID == 5202)
				{
					if (bCategoryKey == null || nDataSize > bCategoryKey.length)
					{
						System.out.println("DecomposeDsHeadInfo  nDataSize err 7: " + nDataSize);
						return -12;
					}
					sUtil.memCopy(bData2, 0, nDataSize,  bCategoryKey, 0);
				}
				else if (nDataID == 5304)
				{
					// Document keys from DAC entries share bCategoryKey with 5202. With several
					// entries, the last one parsed overwrites the earlier copies.
					if (bCategoryKey == null || nDataSize > bCategoryKey.length)
					{
						System.out.println("DecomposeDsHeadInfo  nDataSize err 8: " + nDataSize);
						return -12;
					}
					sUtil.memCopy(bData2 ,0, nDataSize,  bCategoryKey, 0);
				}
			}
		}
		
		return nResult;
	}

	/**
	 * Builds a header with per-user access entries. The SFI and VFI sections are hashed and
	 * wrapped exactly as in CreateDsHeadInfo. A third section replaces MAC with a list of
	 * createDacInfo entries, so the section count is still 3. An empty table still produces that
	 * section, with an entry count of 0.
	 */
	byte [] CreateDsHeadInfoDAC(SLDsHeadInfoDAC headInfo, Hashtable<String, UserDACInfo> userDACInfoList) throws SCSLException
	{

		int nInSize = 0, nOutSize = 0;
		int nCount = 0, nMemSp = 0, nHeadDataCount = 0, nHeadSp = 0;
		int nEndianValue = 0;
		// dacCount sizes the DAC buffers at 1024 bytes per entry plus a fixed base. All entries
		// with their headers have to fit within that total.
		int dacCount = userDACInfoList.size();
		
		byte[] bIntArray = null;
		byte[] bOutData = null;
		byte[] bInInfo = new byte[2048];
		byte[] bOutInfo = new byte[2048];
		byte[] bTempHead = new byte[1536 + 1024 * dacCount];

		// 2.1 DS Header - SFI Info set
		nCount++;
		bOutData = CreateSfiInfo(headInfo.sfiInfo);
		nOutSize = bOutData.length;
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		{
			Hash		has160 = null;
	
			try {
				if(PropertyManager.getInstance().readString("Algorithm", "AES").compareTo("ARIA")==0) {
					has160 = Hash.getInstance("CMVP");
				} else {
					has160 = Hash.getInstance("HAS160");
				}				
				has160.init(5);
				has160.update(bOutData, 0, bOutData.length);
				has160.update(headInfo.vfiInfo.szVfiMasterKey, 0, headInfo.vfiInfo.szVfiMasterKey.length);
				byte[] _hash = has160.doFinal();
				headInfo.vfiInfo.setSzVfiHashValue(_hash);
			} catch (HashException ex) {
				throw new SCSLException(4010);
			}
		}
		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );	nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );	nMemSp += 4;
		sUtil.memCopy( bOutData, nOutSize, bInInfo, nMemSp );
		nMemSp  += nOutSize ;

		// ss capsule.
		nCount = nOutSize = 0;	nInSize = nMemSp;
		nOutSize = CreateCapsuleData(0, nInSize, bInInfo, bOutInfo);
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nMemSp = 0;
		nCount ++;
		sUtil.memSet(bInInfo, bInInfo.length);
		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );		nMemSp += 4;
		sUtil.memCopy(bOutInfo , nOutSize, bInInfo, nMemSp);
		nMemSp += nOutSize;

		
		nCount = nOutSize = 0;	nInSize = nMemSp;
		nEndianValue = nInSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bTempHead, nHeadSp  );	nHeadSp += 4;
		sUtil.memCopy( bInInfo , nInSize, bTempHead, nHeadSp );	nHeadSp += nInSize;
		nHeadDataCount ++;

		sUtil.memSet( bInInfo, bInInfo.length );
		sUtil.memSet( bOutInfo, bOutInfo.length );

		// 2.2 DS Header - VFI Info Set
		nInSize = nOutSize = 0;
		nMemSp = 0;

		nCount = 0;
		nCount++;
		bOutData = CreateVfiInfo(headInfo.vfiInfo);
		nOutSize = bOutData.length;
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		sUtil.memCopy(bOutData, nOutSize, bInInfo, nMemSp );

		nMemSp  += nOutSize ;

		// ss capsule.
		nCount = nOutSize = 0;	nInSize = nMemSp;
		nOutSize = CreateCapsuleData(0, nInSize, bInInfo, bOutInfo);
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nMemSp = 0;
		nCount ++;

		sUtil.memSet( bInInfo, bInInfo.length );
		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		sUtil.memCopy(bOutInfo, nOutSize, bInInfo, nMemSp );

		nMemSp  += nOutSize ;

		nCount = nOutSize = 0;	nInSize = nMemSp;
		nEndianValue = nInSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bTempHead, nHeadSp  );nHeadSp += 4;
		sUtil.memCopy(bInInfo, nInSize, bTempHead, nHeadSp );nHeadSp += nInSize;
		nHeadDataCount ++;

		sUtil.memSet( bInInfo, bInInfo.length );
		sUtil.memSet( bOutInfo, bOutInfo.length );


		// 2.4 DS Header - DAC_REFERENCE Info Set
		// DAC Reference Data Set
		byte[] bInInfoDacData = new byte[1024 + 1024 * dacCount];
		byte[] bOutInfoDacData = new byte[1024 + 1024 * dacCount];
		byte[] bProductDAC = new byte[1024 + 1024 * dacCount];

		nMemSp = 0;
		// The DAC list is [entry count][len][entry]..., the same shape as an inner layer but with
		// count dacCount instead of 1. DecomposeDsHeadInfo reads it as a level-one list when it
		// recurses into the capsule below.
		bIntArray = sUtil.intsToBytes( dacCount );
		sUtil.memCopy(bIntArray, 4,  bInInfoDacData, nMemSp  );nMemSp += 4;

		// Entries follow the Hashtable's enumeration order, which need not match insertion order,
		// so the caller does not control their sequence in the header.
		Enumeration<UserDACInfo> enums = userDACInfoList.elements();
		while (enums.hasMoreElements()) {  
			UserDACInfo userDACInfo = enums.nextElement();
			
			nInSize = nOutSize = 0;
			bOutData = createDacInfo(userDACInfo);
			nOutSize = bOutData.length;
			if (nOutSize <= 0)
				throw new SCSLException(-12);
			
			bIntArray = sUtil.intsToBytes( nOutSize );
			sUtil.memCopy(bIntArray, 4,  bInInfoDacData, nMemSp  );nMemSp += 4;
			
			sUtil.memCopy(bOutData, nOutSize, bInInfoDacData, nMemSp );
			nMemSp  += nOutSize ;
		}

		// ss capsule.
		nInSize = nMemSp;
		// The entry list is wrapped as a capsule (ID 0), then as [1][capsule length][capsule] in
		// bProductDAC. That result is appended to the head with its size, like the other sections.
		nOutSize = CreateCapsuleData(0, nInSize, bInInfoDacData, bOutInfoDacData);

		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nMemSp = 0;
		bIntArray = sUtil.intsToBytes( 1 );
		sUtil.memCopy(bIntArray, 4,  bProductDAC, nMemSp  );nMemSp += 4;
		bIntArray = sUtil.intsToBytes( nOutSize );
		sUtil.memCopy(bIntArray, 4,  bProductDAC, nMemSp  );nMemSp += 4;
		sUtil.memCopy(bOutInfoDacData, nOutSize, bProductDAC, nMemSp );
		nMemSp  += nOutSize ;

		bIntArray = sUtil.intsToBytes( nMemSp );
		sUtil.memCopy(bIntArray, 4,  bTempHead, nHeadSp  );nHeadSp += 4;
		sUtil.memCopy(bProductDAC, nMemSp, bTempHead, nHeadSp );nHeadSp += nMemSp;
		nHeadDataCount ++;

		ByteArrayOutputStream	baos = new ByteArrayOutputStream();
		bIntArray = sUtil.intsToBytes( nHeadDataCount );
		baos.write(  bIntArray, 0, bIntArray.length );
		baos.write( bTempHead, 0, nHeadSp );

		int	padHeadSize = 0;
		padHeadSize = 16 - baos.size()%16;
		if( padHeadSize < 16 )
		{
			byte[]	padHeadBuf = new byte[padHeadSize];
			baos.write( padHeadBuf, 0, padHeadBuf.length );
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * Works like CreateDsHeadInfoDAC, but the DAC list holds the user entries followed by
	 * nCountDacInfo grade entries built from one DocuGradeHeaderDacInfo. For example, 3 users and
	 * nCountDacInfo 2 give a list count of 5: three user entries, one online grade entry, then one
	 * offline. Unresolvable index strings surface as SCSLException -74 or -75 from
	 * CreateDocuGradeDacInfo.
	 */
	public byte[] CreateHeaderDocuGrade(SLDsHeadInfoDAC headInfo, SLDocuGradeHeaderDacInfo DocuGradeHeaderDacInfo, int nCountDacInfo, Hashtable<String, UserDACInfo> userDACInfoList)
			throws SCSLException {
		slLog.out("CreateHeaderDocuGrade()");
		int nInSize = 0;
		int nOutSize = 0;
		int nCount = 0;
		int nMemSp = 0;
		int nHeadDataCount = 0;
		int nHeadSp = 0;
		int nEndianValue = 0;
		int dacCount = userDACInfoList.size();

		byte[] bIntArray = null;
		byte[] bOutData = null;
		byte[] bInInfo = new byte[2048];
		byte[] bOutInfo = new byte[2048];
		// All buffers here are sized for nCountDacInfo + dacCount entries at 1024 bytes each, plus
		// a base.
		byte[] bTempHead = new byte[1536 + 1024 * (nCountDacInfo + dacCount)];

		byte[] bOutDataX = null;
		
		nCount++;
		bOutDataX = CreateSfiInfo(headInfo.sfiInfo);
		nOutSize = bOutDataX.length;
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		{
			Hash		has160 = null;
	
			try {
				if(PropertyManager.getInstance().readString("Algorithm", "AES").compareTo("ARIA")==0) {
					has160 = Hash.getInstance("CMVP");
				} else {
					has160 = Hash.getInstance("HAS160");
				}					
				has160.init(5);
				has160.update(bOutDataX, 0, bOutDataX.length);
				has160.update(headInfo.vfiInfo.szVfiMasterKey, 0, headInfo.vfiInfo.szVfiMasterKey.length);
				byte[] _hash = has160.doFinal();
				headInfo.vfiInfo.setSzVfiHashValue(_hash);
			} catch (HashException ex) {
				throw new SCSLException(4010);
			}
		}
		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );	nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );	nMemSp += 4;
		sUtil.memCopy( bOutDataX, nOutSize, bInInfo, nMemSp );
		nMemSp  += nOutSize ;

		// ss capsule.
		nCount = nOutSize = 0;	nInSize = nMemSp;
		nOutSize = CreateCapsuleData(0, nInSize, bInInfo, bOutInfo);
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nMemSp = 0;
		nCount ++;
		sUtil.memSet(bInInfo, bInInfo.length);
		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bInInfo, nMemSp  );		nMemSp += 4;
		sUtil.memCopy(bOutInfo , nOutSize, bInInfo, nMemSp);
		nMemSp += nOutSize;

		nCount = nOutSize = 0;	nInSize = nMemSp;
		nEndianValue = nInSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy( bIntArray, 4, bTempHead, nHeadSp  );	nHeadSp += 4;
		sUtil.memCopy( bInInfo , nInSize, bTempHead, nHeadSp );	nHeadSp += nInSize;
		nHeadDataCount ++;

		sUtil.memSet( bInInfo, bInInfo.length );
		sUtil.memSet( bOutInfo, bOutInfo.length );

		// 2.2 DS Header - VFI Info Set
		nInSize = nOutSize = 0;
		nMemSp = 0;

		nCount = 0;
		nCount++;
		
		bOutDataX = CreateVfiInfo(headInfo.vfiInfo);
		nOutSize = bOutDataX.length;
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		sUtil.memCopy(bOutDataX, nOutSize, bInInfo, nMemSp);
		nMemSp  += nOutSize ;

		// ss capsule.
		nCount = nOutSize = 0;
		nInSize = nMemSp;
		nOutSize = CreateCapsuleData(0, nInSize, bInInfo, bOutInfo);
		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nMemSp = 0;
		nCount ++;

		sUtil.memSet( bInInfo, bInInfo.length );
		nEndianValue = nCount;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		nEndianValue = nOutSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bInInfo, nMemSp  );nMemSp += 4;
		sUtil.memCopy(bOutInfo, nOutSize, bInInfo, nMemSp );

		nMemSp  += nOutSize ;

		nCount = nOutSize = 0;	nInSize = nMemSp;
		nEndianValue = nInSize;	bIntArray = sUtil.intsToBytes( nEndianValue );
		sUtil.memCopy(bIntArray, 4,  bTempHead, nHeadSp  );nHeadSp += 4;
		sUtil.memCopy(bInInfo, nInSize, bTempHead, nHeadSp );nHeadSp += nInSize;
		nHeadDataCount ++;

		sUtil.memSet( bInInfo, bInInfo.length );
		sUtil.memSet( bOutInfo, bOutInfo.length );

		// 2.4 DS Header - DAC_REFERENCE Info Set
		// DAC Reference Data Set
		byte[] bInInfoDacData = new byte[1024 + 1024 * (nCountDacInfo + dacCount)];
		byte[] bOutInfoDacData = new byte[1024 + 1024 * (nCountDacInfo + dacCount)];
		byte[] bProductDAC = new byte[1024 + 1024 * (nCountDacInfo + dacCount)];

		nMemSp = 0;
		// The count covers both kinds of entry and is written before either loop runs. The two
		// loops together must emit exactly that many entries for DecomposeDsHeadInfo to parse
		// them.
		bIntArray = sUtil.intsToBytes( nCountDacInfo+dacCount );
		sUtil.memCopy(bIntArray, 4,  bInInfoDacData, nMemSp  );nMemSp += 4;

		Enumeration<UserDACInfo> enums = userDACInfoList.elements();
		while (enums.hasMoreElements()) {  
			UserDACInfo userDACInfo = enums.nextElement();
			
			nInSize = nOutSize = 0;
			bOutData = createDacInfo(userDACInfo);
			nOutSize = bOutData.length;
			if( nOutSize == -74 || nOutSize == -75 )
				throw new SCSLException(nOutSize, "CreateHeaderDocuGrade error... ERROR_INDEXINFO or ERROR_NOT_DEFINE_INDEXINFO");
			if (nOutSize <= 0)
				throw new SCSLException(-12);
			
			bIntArray = sUtil.intsToBytes( nOutSize );
			sUtil.memCopy(bIntArray, 4,  bInInfoDacData, nMemSp  );nMemSp += 4;
			
			sUtil.memCopy(bOutData, nOutSize, bInInfoDacData, nMemSp );
			nMemSp  += nOutSize ;
		}

		// i doubles as the offline flag: 0 selects the online permission bytes, and any other
		// value selects the offline ones.
		for (int i = 0; i < nCountDacInfo; i++) {
			nInSize = nOutSize = 0;
			// Every grade entry comes from the same object, so DecideEncTarget runs again for each
			// and rewrites szRealGroupID from the same inputs.
			bOutData = CreateDocuGradeDacInfo(DocuGradeHeaderDacInfo, i);
			nOutSize = bOutData.length;
			if (nOutSize == 0)
				throw new SCSLException(-12);

			bIntArray = sUtil.intsToBytes(nOutSize);
			sUtil.memCopy(bIntArray, 4, bInInfoDacData, nMemSp);
			nMemSp += 4;

			sUtil.memCopy(bOutData, nOutSize, bInInfoDacData, nMemSp);
			nMemSp += nOutSize;
		}
		
		// ss capsule.
		nInSize = nMemSp;
		nOutSize = CreateCapsuleData(0, nInSize, bInInfoDacData, bOutInfoDacData);

		if (nOutSize <= 0)
			throw new SCSLException(-12);

		nMemSp = 0;
		bIntArray = sUtil.intsToBytes( 1 );
		sUtil.memCopy(bIntArray, 4,  bProductDAC, nMemSp  );nMemSp += 4;
		bIntArray = sUtil.intsToBytes( nOutSize );
		sUtil.memCopy(bIntArray, 4,  bProductDAC, nMemSp  );nMemSp += 4;
		sUtil.memCopy(bOutInfoDacData, nOutSize, bProductDAC, nMemSp );
		nMemSp  += nOutSize ;

		bIntArray = sUtil.intsToBytes( nMemSp );
		sUtil.memCopy(bIntArray, 4,  bTempHead, nHeadSp  );nHeadSp += 4;
		sUtil.memCopy(bProductDAC, nMemSp, bTempHead, nHeadSp );nHeadSp += nMemSp;
		nHeadDataCount ++;

		ByteArrayOutputStream   baos = new ByteArrayOutputStream();
		bIntArray = sUtil.intsToBytes( nHeadDataCount );
		baos.write(bIntArray, 0, bIntArray.length);
		baos.write( bTempHead, 0, nHeadSp );
		
		int padHeadSize = 0;
		padHeadSize = 16 - baos.size()%16;
		if( padHeadSize < 16 )
		{
			byte[]  padHeadBuf = new byte[padHeadSize];
			baos.write( padHeadBuf, 0, padHeadBuf.length );
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * Resolves which identity a grade entry targets and copies its bytes into pWillEncData from
	 * offset 0. Returns 0 on success, -74 when the referenced group is not found and -75 for an
	 * unknown index string. pGroupPath is a ';'-separated list such as "A;B;C". Nothing past the
	 * copied length is cleared, and pWillEncData must be large enough for the value.
	 */
	public int DecideEncTarget(
			byte[] pIndexString, byte[] pGroupPath, byte[] pWillEncData, byte[] pLoginID)
	{	
		// Lengths come from GetStringLength bounded by each array's size; only those prefixes form
		// the strings compared below.
		int nIndexStrlen = sUtil.GetStringLength(pIndexString, pIndexString.length);
		int nGroupPathStrlen = sUtil.GetStringLength(pGroupPath, pGroupPath.length);
		
		String strIndexString = new String(pIndexString, 0, nIndexStrlen);
		String strGroupPath = new String(pGroupPath, 0, nGroupPathStrlen);
		StringTokenizer strTokenizer = new StringTokenizer(strGroupPath, ";");
		
		int nTokenCount = strTokenizer.countTokens();

		// Exact names are tested before the CUR_GROUP_ and SECURITYDOMAIN_ prefixes, so a bare
		// "CUR_GROUP" never reaches the prefix parse. SECURITYDOMAIN and USER_DEFINE copy the
		// index string itself.
		if(strIndexString.compareTo("SECURITYDOMAIN") == 0 || strIndexString.compareTo("USER_DEFINE") == 0)
		{
			System.arraycopy(pIndexString, 0, pWillEncData, 0,nIndexStrlen);
			return 0;
		}
		else if (strIndexString.compareTo("CUR_USER") == 0)
		{
			// CUR_USER copies the login ID, trimmed to its GetStringLength length.
			int nLoginStrlen = sUtil.GetStringLength(pLoginID, pLoginID.length);
			
			System.arraycopy(pLoginID, 0, pWillEncData, 0,nLoginStrlen);
			return 0;
		}
		else if(strIndexString.compareTo("CUR_GROUP") == 0)
		{
			try {
				// CUR_GROUP takes the first token, so "A;B;C" gives "A". An empty path has no
				// token and returns -74.
				String curGroup = strTokenizer.nextToken();
				byte[] curGroupBuf = curGroup.getBytes();
				System.arraycopy(curGroupBuf, 0, pWillEncData, 0, curGroupBuf.length);
				return 0;
			} catch(NoSuchElementException nse) {
				slLog.out("ERROR", "DecideEncTarget FAIL - CUR_GROUP");
				return -74;
			}
		} 
		else if( strIndexString.indexOf("CUR_GROUP_") == 0 )
		{
			// The suffix after the 10-character prefix is a zero-based token index: with "A;B;C",
			// CUR_GROUP_1 gives "B" and CUR_GROUP_3 falls through to -74. A non-numeric suffix
			// makes parseInt throw NumberFormatException, which this method does not catch.
			String _curGroupIndex = strIndexString.substring(10);
			int curGroupIndex = Integer.parseInt(_curGroupIndex);

			for (int i = 0; i < nTokenCount; i++) 
			{
				String strGroupHirachy = strTokenizer.nextToken();

				if( i == curGroupIndex )
				{
					byte[] szRealGroupID = strGroupHirachy.getBytes();
					System.arraycopy(szRealGroupID, 0, pWillEncData, 0, szRealGroupID.length);
					return 0;
				}
			}
			slLog.out("ERROR", "DecideEncTarget FAIL - CUR_GROUP_ Loop for outside");
			return -74;
		}
		else if( strIndexString.indexOf("SECURITYDOMAIN_") == 0 )
		{
			String _securityDomainIndex = strIndexString.substring(15);
			// The target is the 1-based position nTokenCount - x. With "A;B;C", SECURITYDOMAIN_0
			// gives "C" and SECURITYDOMAIN_2 gives "A". SECURITYDOMAIN_3 yields position 0, which
			// the loop never reaches, so it returns -74.
			int securityDomainIndex = Integer.parseInt(_securityDomainIndex);

			// SECURITYDOMAIN_x picks the group x levels back from the last one in the path
			int nRecursionFrom_SUCRITYDOMAIN = nTokenCount - securityDomainIndex;
			for (int i = 1; i <= nTokenCount; i++) 
			{
				String strGroupHirachy = strTokenizer.nextToken();

				if( i == nRecursionFrom_SUCRITYDOMAIN )
				{
					byte[] szRealGroupID = strGroupHirachy.getBytes();
					System.arraycopy(szRealGroupID, 0, pWillEncData, 0, szRealGroupID.length);
					return 0;
				}
			}
			slLog.out("ERROR", "DecideEncTarget FAIL - SECURITYDOMAIN_ Loop for outside");
			return -74;
		}
		else
		{
			slLog.out("ERROR", "DecideEncTarget FAIL - pIndexString Format is not [CUR_USER] [CUR_GROUP] [SECURITYDOMAIN] [USER_DEFINE] [SECURITYDOMAIN_x] or [CUR_GROUP_x]");
			return -75;
		}
	}
	
	/**
	 * Serializes one grade-based DAC entry in createDacInfo's layout (marker 20001/1040, then IDs
	 * from 5301), reading the online or offline permission array chosen by bOfflineOption.
	 * DecideEncTarget writes szRealGroupID, which is later emitted as record 5321, so it must run
	 * first. The arrays are read at fixed offsets: single bytes at 2..9, an 8-byte expiry at
	 * 10..17, and 4-byte integers at 68 and 72.
	 */
	private byte[] CreateDocuGradeDacInfo(SLDocuGradeHeaderDacInfo docuGradeHeaderDacInfo, int bOfflineOption)
			throws SCSLException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] inData = new byte[4];
		byte[] szExpireDate = new byte[8];
		int nCapsuleCount = 0;
		int nRetDecideEncTarget = 0;
		byte[] bDacInfo = null;

		try {
			baos.write(sUtil.intsToBytes(nCapsuleCount));
		} catch (Exception ex) {
		}

		nRetDecideEncTarget = DecideEncTarget(docuGradeHeaderDacInfo.szIndexInfo, docuGradeHeaderDacInfo.szGroupPath,
				docuGradeHeaderDacInfo.szRealGroupID, docuGradeHeaderDacInfo.szLoginID);

		// Resolution failures become exceptions that CreateHeaderDocuGrade passes on. Any other
		// negative result maps to -12.
		if (nRetDecideEncTarget == -74 || nRetDecideEncTarget == -75)
			throw new SCSLException(nRetDecideEncTarget, "CreateHeaderDocuGrade error... ERROR_INDEXINFO or ERROR_NOT_DEFINE_INDEXINFO");
		if( nRetDecideEncTarget < 0 )
			throw new SCSLException(-12);

		if (addDSBsType(baos, 20001, 1040))
			nCapsuleCount++;

		// Record 5301 carries one text byte, "2" for the online entry and "7" for offline ones,
		// where a user entry carries typeAuth.
		String strOnlineOptin = "2";
		String strOfflineOption = "7";

		if (bOfflineOption == 0) {
			if (addDSBsType(baos, 5301, 1, strOnlineOptin.getBytes()))
				nCapsuleCount++;
		} else {
			if (addDSBsType(baos, 5301, 1, strOfflineOption.getBytes()))
				nCapsuleCount++;
		}

		if (addDSBsType(baos, 5302, docuGradeHeaderDacInfo.szId))
			nCapsuleCount++;
		if (addDSBsType(baos, 5303, docuGradeHeaderDacInfo.szIdName))
			nCapsuleCount++;
		if (addDSBsType(baos, 5304, docuGradeHeaderDacInfo.szKey.length,
				docuGradeHeaderDacInfo.szKey))
			nCapsuleCount++;
		
		if (bOfflineOption == 0) {
			if (addDSBsType(baos, 5305, docuGradeHeaderDacInfo.szOnlineGradeAuth[2]))
				nCapsuleCount++;
		} else {
			if (addDSBsType(baos, 5305, docuGradeHeaderDacInfo.szOfflineGradeAuth[2]))
				nCapsuleCount++;
		}

		if (bOfflineOption == 0) {
			// Bytes 68..71 are decoded by GetInttoBytes into record 5306, the slot createDacInfo
			// fills from readNumLimit. Bytes 72..75 feed 5311 the same way.
			sUtil.memCopy(docuGradeHeaderDacInfo.szOnlineGradeAuth, 68, 4, inData, 0);
		} else {
			sUtil.memCopy(docuGradeHeaderDacInfo.szOfflineGradeAuth, 68, 4, inData, 0);
		}
		if (addDSBsType(baos, 5306, sUtil.GetInttoBytes(inData, 0)))
			nCapsuleCount++;
		
		if (bOfflineOption == 0) {
			if (addDSBsType(baos, 5307, docuGradeHeaderDacInfo.szOnlineGradeAuth[3]))
				nCapsuleCount++;
		} else {
			if (addDSBsType(baos, 5307, docuGradeHeaderDacInfo.szOfflineGradeAuth[3]))
				nCapsuleCount++;
		}
		
		if (bOfflineOption == 0) {
			if (addDSBsType(baos, 5308, docuGradeHeaderDacInfo.szOnlineGradeAuth[4]))
				nCapsuleCount++;
		} else {
			if (addDSBsType(baos, 5308, docuGradeHeaderDacInfo.szOfflineGradeAuth[4]))
				nCapsuleCount++;
		}
		
		if (bOfflineOption == 0) {
			if (addDSBsType(baos, 5309, docuGradeHeaderDacInfo.szOnlineGradeAuth[5]))
				nCapsuleCount++;
		} else {
			if (addDSBsType(baos, 5309, docuGradeHeaderDacInfo.szOfflineGradeAuth[5]))
				nCapsuleCount++;
		}
		
		if (bOfflineOption == 0) {
			if (addDSBsType(baos, 5310, docuGradeHeaderDacInfo.szOnlineGradeAuth[6]))
				nCapsuleCount++;
		} else {
			if (addDSBsType(baos, 5310, docuGradeHeaderDacInfo.szOfflineGradeAuth[6]))
				nCapsuleCount++;
		}
		
		if (bOfflineOption == 0) {
			sUtil.memCopy(docuGradeHeaderDacInfo.szOnlineGradeAuth, 72, 4, inData, 0);
		} else {
			sUtil.memCopy(docuGradeHeaderDacInfo.szOfflineGradeAuth, 72, 4, inData, 0);
		}
		if (addDSBsType(baos, 5311, sUtil.GetInttoBytes(inData, 0)))
			nCapsuleCount++;
		
		if (bOfflineOption == 0) {
			if (addDSBsType(baos, 5312, docuGradeHeaderDacInfo.szOnlineGradeAuth[7]))
				nCapsuleCount++;
		} else {
			if (addDSBsType(baos, 5312, docuGradeHeaderDacInfo.szOfflineGradeAuth[7]))
				nCapsuleCount++;
		}

		// DSBSDT_DAC_EXPIRE
		if (bOfflineOption == 0) {
			sUtil.memCopy(docuGradeHeaderDacInfo.szOnlineGradeAuth, 10, 8, szExpireDate, 0);
		} else {
			sUtil.memCopy(docuGradeHeaderDacInfo.szOfflineGradeAuth, 10, 8, szExpireDate, 0);
		}

		String strExpireDate = new String(szExpireDate);

		// An expiry of eight NUL bytes or eight spaces counts as unset. It is still written as
		// record 5313, but with length 0, so the record count and ID order stay the same either
		// way.
		if (strExpireDate.compareTo("\0\0\0\0\0\0\0\0") != 0 && strExpireDate.compareTo("        ") != 0) {
			if (addDSBsType(baos, 5313, szExpireDate))
				nCapsuleCount++;
		} else {
			slLog.out("DAC EXPIRE DATE is not setting");
			if (addDSBsType(baos, 5313, 0, szExpireDate))
				nCapsuleCount++;
		}

		if (bOfflineOption == 0) {
			if (addDSBsType(baos, 5314, docuGradeHeaderDacInfo.szOnlineGradeAuth[8]))
				nCapsuleCount++;
		} else {
			if (addDSBsType(baos, 5314, docuGradeHeaderDacInfo.szOfflineGradeAuth[8]))
				nCapsuleCount++;
		}
		
		if (bOfflineOption == 0) {
			if (addDSBsType(baos, 5315, docuGradeHeaderDacInfo.szOnlineGradeAuth[9]))
				nCapsuleCount++;
		} else {
			if (addDSBsType(baos, 5315, docuGradeHeaderDacInfo.szOfflineGradeAuth[9]))
				nCapsuleCount++;
		}
		
		// The access-class list, the group resolved by DecideEncTarget and the login ID follow.
		// The wide ID and name come last, in the same 5317-before-5316 order as createDacInfo.
		if (addDSBsType(baos, 5320, docuGradeHeaderDacInfo.szAccessClassList))
			nCapsuleCount++;
		if (addDSBsType(baos, 5321, docuGradeHeaderDacInfo.szRealGroupID))
			nCapsuleCount++;
		if (addDSBsType(baos, 5322, docuGradeHeaderDacInfo.szLoginID))
			nCapsuleCount++;

		if (addDSBsType(baos, 5317, docuGradeHeaderDacInfo.szIdW))
			nCapsuleCount++;
		if (addDSBsType(baos, 5316, docuGradeHeaderDacInfo.szIdNameW))
			nCapsuleCount++;

		bDacInfo = baos.toByteArray();
		System.arraycopy(sUtil.intsToBytes(nCapsuleCount), 0, bDacInfo, 0, 4);
		return bDacInfo;
	}
	
	/**
	 * An int becomes a 4-byte payload produced by intsToBytes.
	 */
	private boolean addDSBsType(ByteArrayOutputStream baos, int id, int inData) {
		return addDSBsType(baos, id, 4, sUtil.intsToBytes(inData));
	}
	
	/**
	 * A single byte becomes a 1-byte payload; the permission flags from the grade arrays use this
	 * form.
	 */
	private boolean addDSBsType(ByteArrayOutputStream baos, int id, byte inData) {
		byte[] inByte = new byte[1];
		inByte[0] = inData;
		return addDSBsType(baos, id, 1, inByte);
	}
	
	/**
	 * Byte strings are re-encoded with the AnsiCharset property (empty by default) through
	 * sUtil.getBytes, then sized by GetStringLength. The recorded length can therefore differ from
	 * the array length. A null array is the only case skipped here.
	 */
	private boolean addDSBsType(ByteArrayOutputStream baos, int id, byte inData[]) {
		if (inData == null) {
			return false;
		}
		byte[] encodeBytes = sUtil.getBytes(inData, PropertyManager.getInstance().readString("AnsiCharset", ""));
		return addDSBsType(baos, id, sUtil.GetStringLength(encodeBytes), encodeBytes);
	}
	
	/**
	 * Every other overload ends in this writer. A record is [8 + inSize][id][inSize][inSize
	 * bytes], so a reader that takes the first int as the record length gets the id, size and
	 * payload. A 4-byte payload gives 12 in the first field and 16 bytes in total, and a size of 0
	 * writes only the three integers. Returns false only for null data or an IOException; callers
	 * count a field only on true.
	 */
	private boolean addDSBsType(ByteArrayOutputStream baos, int id, int inSize, byte[] inData) {
		if (inData == null) {
			return false;
		}
		int outSize = 0;
		outSize = 8 + inSize;
		try {
			baos.write(sUtil.intsToBytes(outSize));
			baos.write(sUtil.intsToBytes(id));
			baos.write(sUtil.intsToBytes(inSize));
			if (inSize > 0) { 
				baos.write(inData, 0, inSize);
			}
			return true;
		} catch (IOException ioe) { //just flags ioexception.
			return false;
		}
	}
	
	/**
	 * Character arrays are trimmed, which also strips leading and trailing NULs and every char up
	 * to U+0020, then encoded as UTF-16LE. The full encoded length is recorded, so " ab " becomes
	 * 4 bytes. An encoding failure is treated like null, and the field is skipped.
	 */
	private boolean addDSBsType(ByteArrayOutputStream baos, int id, char[] inData) {
		if (inData == null) {
			return false;
		}
		byte[] wBuf = null;
		
		try {
			wBuf = new String(inData).trim().getBytes("UTF-16LE");
		} catch (Exception ex) {
			return false;
		}
		return addDSBsType(baos, id, wBuf.length, wBuf);
	}
	
}
