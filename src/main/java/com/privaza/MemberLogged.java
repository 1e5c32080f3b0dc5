/*
 * Holds the signed-in member's profile as public static strings, so every instance, and any code
 * that names the fields directly, shares one set of values. Each setter only writes its field and
 * each getter only returns it, with no checks or copying. All fields start as empty strings, so a
 * read before any setter has run returns "" rather than null, while passing null to a setter
 * stores null.
 */
package com.privaza;

public class MemberLogged {
	
	/**
	 * Static and public, so a write through any instance or by class name replaces the value for
	 * every reader at once.
	 */
	public static String FirstName="";
	public static String UIN="";
	public static String Bio="";
	public static String Phone="";
	public static String QRCode="";
	public static String Website="";
	public static String Password="";
	public static String UserName="";
	public static String LastName="";
	public static String Email="";
	public static String Gender="";
	public static String Address="";
	public static String ProfilePic="";
	public static String BirthDate="";
	
	
	public void setPhone(String data){
		Phone= data;
	}
	public String getPhone(){
		return Phone;
	}
	public void setQRCode(String data){
		QRCode= data;
	}
	public String getQRCode(){
		return QRCode;
	}
	public void setWebsite(String data){
		Website= data;
	}
	public String getWebsite(){
		return Website;
	}
	public void setPassword(String data){
		Password= data;
	}
	public String getPassword(){
		return Password;
	}
	public void setUserName(String data){
		UserName= data;
	}
	public String getUserName(){
		return UserName;
	}
	public void setLastName(String data){
		LastName= data;
	}
	public String getLastName(){
		return LastName;
	}
	public void setEmail(String data){
		Email= data;
	}
	public String getEmail(){
		return Email;
	}
	public void setGender(String data){
		Gender= data;
	}
	public String getGender(){
		return Gender;
	}
	public void setAddress(String data){
		Address= data;
	}
	public String getAddress(){
		return Address;
	}
	public void setProfilePic(String data){
		ProfilePic= data;
	}
	public String getProfilePic(){
		return ProfilePic;
	}
	public void setBirthDate(String data){
		BirthDate= data;
	}
	public String getBirthDate(){
		return BirthDate;
	}
	
	/**
	 * Writes the shared static UIN, which QRCodeActivity reads through Privaza.memberlog
	 * when it builds a profile request.
	 */
	public void setUIN(String data){
		
		UIN = data;
	}
	public String getUIN(){
		
		return UIN;
	}
	public void setBio(String data){
		
		Bio = data;
	}
	public String getBio(){
		
		return Bio;
	}
	public void setFirstName(String data){
		
		FirstName = data;
	}
	public String getFirstName(){
		
		return FirstName;
	}
	
}
