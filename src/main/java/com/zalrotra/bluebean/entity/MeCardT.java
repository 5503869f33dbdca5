/*
 * Holds five string fields of a contact and converts them to and from a single MECARD-style line,
 * with fastjson annotations fixing their JSON keys to the upper-case field names. toMECARD writes
 * only non-empty fields in a fixed order. MECARDfromString reads such a line back into the same
 * instance through checktemp, which maps each key to its setter.
 */
package com.zalrotra.bluebean.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class MeCardT {
	String UID;
	String BID;
	String N;
	String TEL;
	String EMAIL;
	public MeCardT(){
	}
	public MeCardT(String uid, String bid, String n, String tel, String email){
		this.BID=bid;
		this.UID=uid;
		this.N=n;
		this.TEL=tel;
		this.EMAIL=email;
	}
	@JSONField(name="UID")
	public String getUID() {
		return UID;
	}

	@JSONField(name="UID")
	public void setUID(String UID) {
		this.UID = UID;
	}

	@JSONField(name="BID")
	public String getBID() {
		return BID;
	}

	@JSONField(name="BID")
	public void setBID(String BID) {
		this.BID = BID;
	}

	@JSONField(name="TEL")
	public String getTEL() {
		return TEL;
	}

	@JSONField(name="TEL")
	public void setTEL(String tel) {
		TEL = tel;
	}

	@JSONField(name="EMAIL")
	public String getEMAIL() {
		return this.EMAIL;
	}

	@JSONField(name="EMAIL")
	public void setEMAIL(String email) {
		EMAIL = email;
	}

	@JSONField(name="N")
	public String getN() {
		return N;
	}
	
	@JSONField(name="N")
	public void setN(String n) {
		
		N = n;
	}

	@Override
	public String toString() {
		return "MeCardT{" +
				"UID='" + UID + '\'' +
				", BID='" + BID + '\'' +
				", N='" + N + '\'' +
				", TEL='" + TEL + '\'' +
				", EMAIL='" + EMAIL + '\'' +
				'}';
	}

	// Builds "MECARD:N:...;TEL:...;EMAIL:...;UID:...;BID:...;;", escaping ';' in values as "%;"
	public String toMECARD() {
		StringBuffer sb = new StringBuffer("MECARD:");
		if((this.getN() != null) && (!this.getN().equals(""))){
			String n = this.getN().replaceAll(";", "%;");
			sb.append("N:");
			sb.append(n);
			sb.append(";");
		}
		if((this.getTEL() != null) && (!this.getTEL().equals(""))){
			String tel = this.getTEL().replaceAll(";", "%;");
			sb.append("TEL:");
			sb.append(tel);
			sb.append(";");
		}
		if((this.getEMAIL() != null) && (!this.getEMAIL().equals(""))){
			String email = this.getEMAIL().replaceAll(";", "%;");
			sb.append("EMAIL:");
			sb.append(email);
			sb.append(";");
		}
		if((this.getUID() != null) && (!this.getUID().equals(""))){
			String note = this.getUID().replaceAll(";", "%;");
			sb.append("UID:");
			sb.append(note);
			sb.append(";");
		}
		if((this.getBID() != null) && (!this.getBID().equals(""))){
			String note = this.getBID().replaceAll(";", "%;");
			sb.append("BID:");
			sb.append(note);
			sb.append(";");
		}
		// The extra semicolon makes the card end in ";;"; e.g. with only N "A;B" and TEL "12" set,
		// the result is "MECARD:N:A%;B;TEL:12;;".
		sb.append(";");
		return sb.toString();
	}

	// Parses a string built by toMECARD into this instance; returns null if it is not a MECARD
		public MeCardT MECARDfromString (String str){
			// Fields absent from the input keep their previous values, because the parse only
			// calls setters for keys it finds and returns this same instance.
			MeCardT t = this;
			String escapedSemicolon = "%;";
			if((str != null) && (!str.equals(""))){
				// Escaped semicolons become a placeholder token before the split on ';' and are
				// turned back into ';' entry by entry, so "N:A%;B" yields the name "A;B".
				str = str.replace(escapedSemicolon, "$ECxer@8rgow03$");
				// The limit of 2 keeps any later colons inside the content. A prefix other than
				// exactly "MECARD", or no colon at all, leads to null.
				String strlist[] = str.split(":", 2);
				if(strlist.length > 1 && strlist[0].equals("MECARD")){
					String strcontent[] = strlist[1].split(";");
						for(String k:strcontent){
							if(!k.equals("")){
								k = k.replace("$ECxer@8rgow03$", ";");
								String temp [] = k.split(":", 2);
								this.checktemp(temp);
							}
					}
				}else{
					t=null;
				}
			}else{
				t=null;
			}
			return t;
		}

		/**
		 * Expects a pair from a split at the first colon, so "EMAIL:a:b" sets the email to "a:b".
		 * Entries without a colon and unknown keys are ignored.
		 */
		public void checktemp(String temp[]){
		if(temp.length > 1){
			if(temp[0].equals("N")){
				this.setN(temp[1]);
			}else if(temp[0].equals("TEL")){
				this.setTEL(temp[1]);
			}else if(temp[0].equals("EMAIL")){
				this.setEMAIL(temp[1]);
			}else if(temp[0].equals("UID")){
				this.setUID(temp[1]);
			}else if(temp[0].equals("BID")){
				this.setBID(temp[1]);
			}
		}
	}
	

}
