/*
 * Holds one record of a card holder's id, time stamp and position, all kept as strings, plus a
 * coordinate string, a name and an int array filled through setters or the two put methods.
 * putMagicNumber and putMagicNumbers each build a fresh array and replace the old one rather than
 * appending to it, so the last call wins. toString prints every field, using Arrays.toString so
 * the array's contents appear rather than its identity.
 */
package com.zalrotra.bluebean.entity;

import java.util.Arrays;
import java.util.List;

public class HouseMateBean {
    private String bizCardId;
    private String manifestTime;
    private String latitude;
    private String longitude;
    private String altitude;
	private String coord;
	public String getCoord() {
		return coord;
	}

	@Override
	public String toString() {
		return "HouseMateBean [bizCardId=" + bizCardId + ", manifestTime=" + manifestTime + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", altitude=" + altitude + ", coord=" + coord + ", magicNumbers="
				+ Arrays.toString(magicNumbers) + ", name=" + name + "]";
	}

	public void setCoord(String coord) {
		this.coord = coord;
	}

	public int[] getMagicNumbers() {
		return magicNumbers;
	}

	public void setMagicNumbers(int[] magicNumbers) {
		this.magicNumbers = magicNumbers;
	}
	
	/**
	 * Replaces the array with a one-element array holding num, dropping earlier values; e.g. {4,
	 * 9} becomes {7} after putMagicNumber(7).
	 */
	public void putMagicNumber(int num){
		int temp [] = new int [1];
		temp[0] = num;
		this.setMagicNumbers(temp);
	}
	
	/**
	 * Copies the list in order and appends myMN as the last element, so [3, 5] with myMN 8 yields
	 * {3, 5, 8} and an empty list yields {8}. A null list throws NullPointerException at size(),
	 * and so does a null element when it is unboxed.
	 */
	public void  putMagicNumbers(List<Integer> magicNumbers,int myMN){
		int temp [] = new int [magicNumbers.size() + 1];
		for(int i = 0; i < magicNumbers.size(); i++){
			temp[i] = magicNumbers.get(i);
		}
		temp[magicNumbers.size()] = myMN;
		this.setMagicNumbers(temp);
	}

	private int[] magicNumbers;
	private String name;

	public HouseMateBean(String bizCardId, String manifestTime, String latitude, String longitude, String altitude,
			String name) {
		this.bizCardId = bizCardId;
		this.manifestTime = manifestTime;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.coord = coord;
		this.magicNumbers = magicNumbers;
		this.name = name;
	}

	public String getBizCardId() {
		return bizCardId;
	}

	public void setBizCardId(String bizCardId) {
		this.bizCardId = bizCardId;
	}

	public String getManifestTime() {
		return manifestTime;
	}

	public void setManifestTime(String manifestTime) {
		this.manifestTime = manifestTime;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    
}
