/*
 * Holds the fields of a fixed-layout pre-header and computes a 20-byte digest over them.
 * setServerIDHash stores a digest of the server ID, not the ID itself. computeHash hashes the
 * field values current at the time it runs, so it must come after every setter whose value should
 * count. Both hashing methods pick the engine per call from the "Algorithm" property: "ARIA"
 * selects "CMVP", and any other value (default "AES") selects "HAS160".
 */
package com.lantatro.scsl;

import com.lantatro.crypto.Hash;
import com.lantatro.crypto.HashException;
import com.lantatro.util.PropertyManager;
import com.lantatro.util.Util;

class SLDsPreHeadInfo {

	byte[] disc;	// 10byte
	byte algorithm;
	byte createPlace;
	byte[] serverIDHash;	// 20byte
	int documentType;
	int documentCustomType;
	byte[] documentID;		// 16byte
	int headerStart;
	int headerSize;
	int sourceFileSize;
	byte[] reserved;		// 4byte

	byte[] hash;	// 20byte

	Util util;

	public SLDsPreHeadInfo() {
		disc = new byte[10];
		algorithm = 0x41; //A
		createPlace = 0x01;
		serverIDHash = new byte[20];
		documentID = new byte[16];
		reserved = new byte[4];
		hash = new byte[20];

		util = Util.getInstance();
	}

	/**
	 * Copies disc.length bytes over the start of the 10-byte field. A longer array makes arraycopy
	 * throw IndexOutOfBoundsException, and a shorter one leaves the remaining bytes unchanged;
	 * setDocumentID behaves the same with 16 bytes.
	 */
	public void setDisc(byte[] disc) {
		System.arraycopy(disc, 0, this.disc, 0, disc.length);
	}
	public void setAlgorithm(byte algorithm) {
		this.algorithm = algorithm;
	}
	public void setCreatePlace(byte createPlace) {
		this.createPlace = createPlace;
	}
	public void setServerIDHash(byte[] serverID) throws SCSLException {

		Hash has160 = null;
		try {
	        if( PropertyManager.getInstance().readString( "Algorithm", "AES" ).compareTo( "ARIA" ) == 0 ) {
		        has160 = Hash.getInstance( "CMVP" );
	        }
	        else {
		        has160 = Hash.getInstance( "HAS160" );
	        }
		} catch(HashException e) {
			// Failure to obtain the hash engine becomes SCSLException code 4010.
			throw new SCSLException(4010, e.toString());
		}
		has160.init(5);

		 has160.update( serverID, 0 ,serverID.length );

		 byte[] _serverIDHash = has160.doFinal();
		
		// Only the first 20 digest bytes are kept, so the engine must return at least 20.
		System.arraycopy(_serverIDHash, 0, serverIDHash, 0, serverIDHash.length);
	}
	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}
	public void setDocumentCustomType(int documentCustomType) {
		this.documentCustomType = documentCustomType;
	}
	public void setDocumentID(byte[] documentID) {
		System.arraycopy(documentID, 0, this.documentID, 0, documentID.length);
	}
	public void setHeaderStart(int headerStart) {
		this.headerStart = headerStart;
	}
	public void setHeaderSize(int headerSize) {
		this.headerSize = headerSize;
	}
	public void setSourceFileSize(int sourceFileSize) {
		this.sourceFileSize = sourceFileSize;
	}
	/**
	 * Stores the caller's array itself, not a copy, and computeHash hashes its whole length. An
	 * array other than 4 bytes long therefore changes the hashed input size, and later edits by
	 * the caller change the next hash.
	 */
	public void setReserved(byte[] reserved) {
		this.reserved = reserved;
	}

	public void computeHash() throws SCSLException {

		Hash has160 = null;
		try {
	        if( PropertyManager.getInstance().readString( "Algorithm", "AES" ).compareTo( "ARIA" ) == 0 ) {
		        has160 = Hash.getInstance( "CMVP" );
	        }
	        else {
		        has160 = Hash.getInstance( "HAS160" );
	        }
		} catch(HashException e) {
			throw new SCSLException(4010, e.toString());
		}
		has160.init(5);

		 // Fields are fed in declaration order, each int as the 4 bytes from intsToBytes;
		 // reordering these updates or changing any field size changes the digest.
		 has160.update( disc, 0 ,disc.length );
		 has160.update( algorithm );
		 has160.update( createPlace );

		 has160.update( serverIDHash, 0 ,serverIDHash.length );
		 has160.update( util.intsToBytes(documentType), 0 ,4 );
		 has160.update( util.intsToBytes(documentCustomType), 0 ,4 );
		 has160.update( documentID, 0 ,documentID.length );
		 has160.update( util.intsToBytes(headerStart), 0 ,4 );
		 has160.update( util.intsToBytes(headerSize), 0 ,4 );
		 has160.update( util.intsToBytes(sourceFileSize), 0 ,4 );
		 has160.update( reserved, 0 ,reserved.length );

		 byte[] _hash = has160.doFinal();
		
		System.arraycopy( _hash, 0, hash, 0, hash.length );
		
	}




}
