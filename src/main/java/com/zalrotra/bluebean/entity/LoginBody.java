/*
 * Pairs a user with an expiry time as a plain two-field holder whose toString prints the user
 * through the user's own toString.
 */
package com.zalrotra.bluebean.entity;

public class LoginBody {
	public LoginBody(){
	}
	public LoginBody(long expiredTime, UserProxy user) {
		this.expiredTime = expiredTime;
		this.user = user;
	}
	long expiredTime;
    UserProxy user;
	public long getExpiredTime() {
		return expiredTime;
	}
	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}
	public UserProxy getUser() {
		return user;
	}
	public void setUser(UserProxy user) {
		this.user = user;
	}
	@Override
	public String toString() {
		return "LoginBody [expiredTime=" + expiredTime + ", user=" + user + "]";
	}
    
}
