/*
 * Decodes a DER-encoded X.500 distinguished name into a list of OID/value pairs and renders it as
 * a comma-separated string of short attribute names. The constructor runs parseDer, which walks
 * the outer SEQUENCE, each SET and its inner SEQUENCE with testIfSet, testIfSequence and
 * getLength, and then parseRdn reads the OID and the string value into pairs. getName and
 * getReversedName build their strings from pairs on the first call and cache them. Any decoding
 * error stops parsing silently and keeps the pairs read so far, so bad input gives a partial or
 * empty name.
 */
package by.peltelin.crypto.conscrypt.x500;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvX500Principal {

	/**
	 * Built lazily by getName from pairs in encoding order; null until the first call.
	 */
	private String name;
	/**
	 * Same as name, but with the last pair first.
	 */
	private String reversedName;
	/**
	 * One entry per parsed attribute, in encoding order; filled only during construction.
	 */
	private final List<RDN> pairs = new ArrayList<RDN>();
	
	
	public AvX500Principal(byte[] derData){
		parseDer(derData);
	}
	
	public String getName(){
		if (name==null)
			name = prepareName();
		return name;
	}
	
	public String getReversedName(){
		if (reversedName==null)
			reversedName = prepareRevName();
		return reversedName;
	}
	
	private String prepareName(){
		StringBuilder str = new StringBuilder();
		for (RDN p: pairs){
			if (str.length()>0)
				str.append(", ");
			str.append(encode(p));
		}
		return str.toString();
	}

	private String prepareRevName(){
		StringBuilder str = new StringBuilder();
		// Walks from the last index down to 0, so the final RDN of the encoding is printed first.
		for (int i = pairs.size()-1; i>=0; i--){
			RDN p = pairs.get(i);
			if (str.length()>0)
				str.append(", ");
			str.append(encode(p));
		}
		return str.toString();
	}

	private String encode(RDN p){
		String o = getNameFor(p.oid); 
		String v = getValueFor(p.value);
		return o+"="+v;
	}

	/**
	 * Quotes a value when hasSpecialChar flags it and escapes inner double quotes with a
	 * backslash; for example a,b becomes "a,b" and say "hi" becomes "say \"hi\"".
	 */
	private String getValueFor(String value) {
		if (hasSpecialChar(value)){
			String t = value.replace("\"", "\\\"");
			t = "\"" + t + "\"";
			return t;
		}
			
		return value;
	}

	/**
	 * True for a leading or trailing space, tab or CR, for two such characters in a row (as in "a
	 * b"), or for any of the listed delimiters; an empty value needs no quoting.
	 */
	private static boolean hasSpecialChar(String value){
		if (value.length() == 0)
			return false;
		
		boolean wasSpace = false;
		for (int i = 0; i<value.length(); i++){
			char c = value.charAt(i);
			if (isSpace(c)){
				if (wasSpace)
					return true;
				if (i == 0 || i == value.length()-1)
					return true;
				wasSpace = true;
			}else {
				wasSpace = false;
			}
			
			if (c == ',' ||
					c == '+' ||
					c == '=' ||  
					c == '"' ||
					c == '\r' ||
					c == '<' ||
					c == '>' ||
					c == '#' ||
					c == ';')
				return true;
		}
		return false;
	}

	private static boolean isSpace(char ch){
		return ch == ' ' || ch == '\r' || ch == '\t';
	}

	
	
	/**
	 * Unknown OIDs are kept in numeric form with an "OID." prefix, so 1.2.3 renders as OID.1.2.3.
	 */
	private String getNameFor(String oid){
		switch (oid){
			case "2.5.4.3" : return "CN";
			case "2.5.4.7" : return "L";
			case "2.5.4.8" : return "ST";
			case "2.5.4.10" : return "O";
			case "2.5.4.11" : return "OU";
			case "2.5.4.6" : return "C";
			case "2.5.4.9" : return "STREET";
			case "0.9.2342.19200300.100.1.25" : return "DC";
			case "0.9.2342.19200300.100.1.1" : return "UID";
			case "2.5.4.46" : return "DNQ";
			case "1.2.840.113549.1.9.1" : return "EMAILADDRESS";
			case "2.5.4.44" : return "GENERATION";
			case "2.5.4.42" : return "GIVENNAME";
			case "2.5.4.43" : return "INITIALS";
			case "2.5.4.5" : return "SERIALNUMBER";
			case "2.5.4.4" : return "SURNAME";
			case "2.5.4.12" : return "T";
			default : return "OID."+oid;
		}
	}
	
	
	
	
	private void parseDer(byte[] derData){
		try {
			int ind = 0;
			// The whole name must be one universal constructed SEQUENCE; afterwards ind points at
			// its first content byte.
			StructResult r = testIfSequence(derData, ind);
			ind = r.nextPos;
			
			// End of the outer SEQUENCE content; any bytes after it are ignored.
			int max = ind + r.length;  
			while (ind < max){
				// A tag byte and a length byte must both exist before the next SET is read.
				if (derData.length <= ind+1)
					throw new IOException("Not a sequence (Too small)");
				r = testIfSet(derData, ind);
				ind = r.nextPos;
				// An empty SET is skipped; otherwise only its first SEQUENCE is decoded, and ind
				// moves past it by its declared length, whatever parseRdn consumed.
				if (r.length>0){
					StructResult rr = testIfSequence(derData, ind);
					ind = rr.nextPos;
					if (rr.length>0)
						parseRdn(derData, ind, rr.length);
					ind+=rr.length;
				}
			}
			
			
		} catch (IOException e) {
			// Do nothing
		}
		
	}

	/**
	 * Expects the OID at ind (tag 0x06, then length, then content), followed directly by the
	 * tagged string value; a zero-length OID is rejected.
	 */
	private void parseRdn(byte[] derData, int ind, int length) throws IOException {
		String name = "OBJECT IDENTIFIER";
		byte f = derData[ind];
		if (f != 0x06)
			throw new IOException("Not a "+name+" (bad tag)");
		ind++;
		StructResult lenRes = getLength(derData, ind);
		ind = lenRes.nextPos;
		
		if (lenRes.length>0){
			String oid = parseOid(derData, ind, lenRes.length);
			ind = ind + lenRes.length;
			String value = parseAnyString(derData, ind);
			RDN pair = new RDN(oid, value);
			pairs.add(pair);
		} else {
			throw new IOException("Not a "+name+" (bad length)");
		}
		
	}
	
	
	/**
	 * Chooses the decoder from the universal tag byte: BMPString as UTF-16 big-endian; UTF8String,
	 * VisibleString and NumericString as UTF-8; IA5String and PrintableString as one char per
	 * byte. Any other tag throws.
	 */
	private String parseAnyString(byte[] derData, int ind) throws IOException {
		String name = "ANY STRING";
		String v;
		if (ind >= derData.length)
			throw new IOException("Not a "+name+" (Too small)");
		byte f = derData[ind];
		ind++;
		switch (f){
		case 0x1E:
			v = parseBmpString(derData, ind);
			break;
		case 0x0C:
			v = parseUtfString(derData, ind);
			break;
		case 0x16:
			v = parseIa5String(derData, ind);
			break;
		case 0x13:
			v = parsePrintableString(derData, ind);
			break;
		case 0x12:
			v = parseNumericString(derData, ind);
			break;
		case 0x1A: 
			v = parseVisibleString(derData, ind);
			break;
		default:
			throw new IOException("Not a "+name+" (bad tag)");
		}
		return v;
	}

	private String parseVisibleString(byte[] derData, int ind) throws IOException {
		return parseUtfString(derData, ind);
	}

	private String parseNumericString(byte[] derData, int ind) throws IOException {
		return parseUtfString(derData, ind);
	}

	
	private String parseBmpString(byte[] derData, int ind) throws IOException{
		StructResult lenRes = getLength(derData, ind);
		
		byte[] u = Arrays.copyOfRange(derData, lenRes.nextPos, lenRes.length+lenRes.nextPos);
		// UnicodeBigUnmarked is Java's UTF-16 big-endian charset without a byte-order mark, two
		// bytes per character.
		return new String(u, "UnicodeBigUnmarked");
	}
	
	
	private String parseUtfString(byte[] derData, int ind) throws IOException {
		StructResult lenRes = getLength(derData, ind);
		
		byte[] u = Arrays.copyOfRange(derData, lenRes.nextPos, lenRes.length+lenRes.nextPos);
		return new String(u, "UTF8");
	}

	private String parseIa5String(byte[] derData, int ind) throws IOException {
		return parsePrintableString(derData, ind);
	}


	private String parsePrintableString(byte[] derData, int ind) throws IOException {
		StructResult lenRes = getLength(derData, ind);
		StringBuilder str = new StringBuilder();
		int len = lenRes.length;
		int p = lenRes.nextPos;
		while (len-- > 0){
			// getLength has already checked that len bytes remain from p, so this loop stays
			// inside the array.
			byte v = derData[p++];
			char ch = (char) v;
			str.append(ch);
		}
		return str.toString();
	}
	
	
	
	/**
	 * Requires at least two content bytes, and the last one, at ind+length-1, must lie inside the
	 * array.
	 */
	private String parseOid(byte[] derData, int ind, int length) throws IOException {
		if (length<2)
			throw new IOException("Not OID (Too small)");
		
		if (derData.length<=ind+length-1)
			throw new IOException("Not OID (Too small)");
			
		int f = derData[ind] & 0xFF;
		
		
		// The first byte packs the first two arcs as 40*a+b; for example 0x55 (85) gives 2.5.
		int a = f / 40;
		int b = f % 40;		
		
		StringBuilder str = new StringBuilder();
		str.append(Integer.toString(a));
		str.append(".");
		str.append(Integer.toString(b));
		
		length--;
		int value = 0;
		// Each later arc is base-128 with seven bits per byte, and the high bit is set on all but
		// its last byte; for example 0x86 0x48 gives 6*128+72 = 840.
		while (length-->0){
			// Throws when shifting value left by seven more bits would lose its top bits, that is,
			// when the arc would no longer fit in an int.
			if (value << 7 >> 7 != value)
				throw new IOException("Not OID (Buf too small)");
			ind++;
			int ff = derData[ind]&0xFF;
			
			value = (value<<7);
			value += ff & 127;
			if ((ff&128)==0){
				str.append(".");
				str.append(Integer.toString(value));
				value = 0;
			}
		}
		return str.toString();
	}

	/**
	 * Checks the identifier byte: class bits 7-6 must be 0 (universal), bit 5 must be set
	 * (constructed) and the low five bits must equal tag, so a SEQUENCE starts with 0x30 and a SET
	 * with 0x31. Returns the content start and length.
	 */
	private StructResult testIfStructure(byte[] derData, int ind, int tag, String name) throws IOException {
		if (ind >= derData.length)
			throw new IOException("Not a "+name+" (Too small)");
		byte f = derData[ind];
		
		int cls = getObjClass(f);
		if (cls!=0)//not universal
			throw new IOException("Not a "+name+" (Simple type instead)");

		boolean structured = isStructured(f);
		if (!structured)
			throw new IOException("Not a "+name+" (Not a structured)");
		
		int tagV = getTag(f);
		if (tagV!=tag)
			throw new IOException("Not a "+name+" (Incorrect tag)");
		
		if (derData.length<=ind+1)
			throw new IOException("Not a "+name+" (No length)");
		
		return getLength(derData, ind+1);
	}

	private StructResult testIfSequence(byte[] derData, int ind) throws IOException {
		return testIfStructure(derData, ind, 0x10, "SEQUENCE");
	}

	private StructResult testIfSet(byte[] derData, int ind) throws IOException {
		return testIfStructure(derData, ind, 0x11, "SET");
	}
	
	
		
	/**
	 * ind is the first length byte. The short form is one byte below 128, 0x80 (indefinite) is
	 * rejected, and 0x81 to 0x84 announce one to four big-endian length bytes, so 0x82 0x01 0x2C
	 * means 300.
	 */
	private StructResult getLength(byte[] derData, int ind) throws IOException{
		StructResult res = new StructResult();
		if (ind >= derData.length)
			throw new IOException("Not a sequence (No length)");
		int t = derData[ind] & 0xFF;
		ind++;
		int len;
		int lenLen;
		if (t<128){
			len = t;
			lenLen = 0;
		} else if (t==128){
			throw new IOException("Undefined length unsupported");
		} else {
			int bLen = (t - 128);
			if (bLen > 4)
				throw new IOException("Not a sequence (Length too long)");
			lenLen = bLen;
			len = 0;
			for (int j = 0; j<bLen; j++){
				if (derData.length<=ind+j)
					throw new IOException("Not a sequence (No length bytes)");
				int tt = derData[j+ind]&0xFF;
				len = (len<<8) + tt;
			}
		}
		// len goes negative when four length bytes overflow an int; a negative length or one past
		// the end of the array throws.
		if (len < 0 || len > derData.length - (ind + lenLen))
			throw new IOException("Not a sequence (Length exceeds data)");
		res.length = len;
		res.nextPos = ind+lenLen;
		return res;
	}
	
	
	private int getTag(byte f){
		return f & 0x1F; 
	}
	
	private boolean isStructured(byte f){
		return ((f & 0x20) >> 5) == 1; 
	}
	
	private int getObjClass(byte f){
		return (f & (128+64)) >> 6;
	}
	
	
	private static class RDN {
		String oid;
		String value;
		
		public RDN(String oid, String value) {
			this.oid = oid;
			this.value = value;
		}
		

		@Override
		public String toString() {
			return "RDN [oid=" + oid + ", value=" + value + "]";
		}
		
	}
	
	
	
	/**
	 * nextPos is the index of the first content byte after the length octets, and length is the
	 * number of content bytes.
	 */
	private static class StructResult {
		int nextPos;
		int length;
		@Override
		public String toString() {
			return "StructResult [nextPos=" + nextPos + ", length=" + length + "]";
		}
		
	}
	
	

}
