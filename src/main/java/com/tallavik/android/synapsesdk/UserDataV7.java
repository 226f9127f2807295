/*
 * Holds one user's account profile as a mutable bean. Validated setters enforce length and sign
 * limits and throw RazerArgumentException tagged with a FIELD_ constant. Has methods treat null,
 * empty, Undefined or zero as unset, and Clear methods route through the setters. Email logins are
 * kept in a list ordered by creation time only at its head, and two lookups pick primary addresses
 * by their verified and current-login flags. The raw XML passed to SetRawUserData is kept verbatim
 * and parsed for the User/ID text, which getUUID also extracts lazily when no id is cached.
 */
package com.tallavik.android.synapsesdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class UserDataV7 {

  /**
   * The FIELD_ constants label which field failed validation in a RazerArgumentException, so a
   * caller can map the error back to its input.
   */
  public static final String FIELD_RAZER_ID = "UserData RazerId";

  public static final String FIELD_LAST_NAME = "UserData Last Name";

  public static final String FIELD_FIRST_NAME = "UserData First Name";

  public static final String FIELD_NICKNAME = "UserData Nickname";

  private String m_razerId;

  /**
   * Created empty in the constructor, so the count and lookup methods never see a null list.
   */
  private List<LoginData> m_emailLogins;

  private List<LoginData> m_phoneLogins;

  private String m_lastName;

  private String m_firstName;

  private String m_nickname;

  private Gender m_gender;

  private Date m_birthdate;

  private String m_city;

  private String m_country;

  private String m_timezone;

  private boolean m_autoTimezone;

  private boolean m_autoLocation;

  private boolean m_pushNotifications;

  public static final String FIELD_HEIGHT = "UserData Height";

  public static final String FIELD_WEIGHT = "UserData Weight";

  public static final String FIELD_LOCALE = "UserData Locale";

  private FitnessUnit m_height_fitnessUnit;

  private FitnessUnit m_weight_fitnessUnit;

  private Language m_language;

  private String m_avatarurl;

  private Bitmap m_avatar;

  private String m_aboutme;

  /**
   * Zero means unset for HasHeight; the number is in whatever unit m_height_fitnessUnit holds, and
   * no conversion happens in this class.
   */
  private float m_height;

  private float m_weight;

  private String m_locale;

  /**
   * Kept exactly as received; it is parsed on demand for the user id and otherwise only returned.
   */
  private String m_rawUserDataXml;

  private Long mRegisteredDated;

  /**
   * Filled by setUUid, by a successful parse in SetRawUserData, or lazily by getUUID; it stays
   * null until one of these succeeds.
   */
  private String mUUID;

  /**
   * Overrides any id taken from XML; a later SetRawUserData replaces it again if that parse
   * succeeds.
   */
  public void setUUid(String uuid){
    mUUID =uuid;
  }

  /**
   * Enum fields start as Undefined rather than null, so the Has checks that compare against
   * Undefined work from the start; strings, the date and the avatar stay null and the numbers stay
   * zero.
   */
  public UserDataV7() {
    ClearGender();
    ClearHeightFitnessUnit();
    ClearWeightFitnessUnit();
    ClearLanguage();

    m_emailLogins = new ArrayList<LoginData>();
    m_phoneLogins = new ArrayList<LoginData>();
  }

  public String GetRazerId() {
    return m_razerId;
  }

  public boolean HasRazerId() {
    return !TextUtils.isEmpty(m_razerId);
  }

  public void ClearRazerId() {
    SetRazerId(null);
  }

  /**
   * @param razerId Any string that is between 5 and 24 characters.
   */
  public void SetRazerId(String razerId) throws RazerArgumentException {
    // Null and empty both clear the id, so an empty string is never stored. Any other value must
    // be 5 to 24 characters inclusive: a 4-character id throws and the previous id stays in place.
    if (TextUtils.isEmpty(razerId)) {
      m_razerId = null;
    } else {
      if (razerId.length() < 5 || razerId.length() > 24) {
        throw new RazerArgumentException(FIELD_RAZER_ID, "RazerId must be between 5 and 24 " +
            "characters");
      }
      
      m_razerId = razerId;
    }
  }

  public String GetLastName() {
    return m_lastName;
  }

  public boolean HasLastName() {
    return !TextUtils.isEmpty(m_lastName);
  }

  public void ClearLastName() {
    SetLastName(null);
  }

  /**
   * @param name Any string that is 255 chracters or less.
   */
  public void SetLastName(String name) throws RazerArgumentException {
    // Null passes and clears the name. A name longer than 255 characters throws before the
    // assignment, so the old value survives. An empty string is stored as is, but HasLastName then
    // reports false.
    if (name != null && name.length() > 255) {
      throw new RazerArgumentException(FIELD_LAST_NAME, "Last name must be less than 255 " +
          "characters");
    }
    m_lastName = name;
  }

  public String GetFirstName() {
    return m_firstName;
  }

  public boolean HasFirstName() {
    return !TextUtils.isEmpty(m_firstName);
  }

  public void ClearFirstName() {
    SetFirstName(null);
  }

  /**
   * @param name Any string that is 255 chracters or less.
   */
  public void SetFirstName(String name) throws RazerArgumentException {
    if (name != null && name.length() > 255) {
      throw new RazerArgumentException(FIELD_FIRST_NAME, "First name must be less than 255 " +
          "characters");
    }
    m_firstName = name;
  }

  public String GetNickname() {
    return m_nickname;
  }

  public boolean HasNickname() {
    return !TextUtils.isEmpty(m_nickname);
  }

  public void ClearNickname() {
    SetNickname(null);
  }

  /**
   * @param name Any string that is between 3 and 100 characters.
   */
  public void SetNickname(String name) throws RazerArgumentException {
    // As in SetRazerId, an empty value maps to null. Otherwise the length must be 3 to 100
    // inclusive, so "ab" throws and keeps the previous nickname.
    if (TextUtils.isEmpty(name)) {
      m_nickname = null;
    } else {
      if (name.length() < 3 || name.length() > 100) {
        throw new RazerArgumentException(FIELD_NICKNAME, "Nickname must be between 3 and 100 " +
            "characters");
      }
      
      m_nickname = name;
    }
  }

  public Gender GetGender() {
    return m_gender;
  }

  public boolean HasGender() {
    return m_gender != Gender.Undefined;
  }

  public void ClearGender() {
    SetGender(Gender.Undefined);
  }

  public void SetGender(Gender gender) {
    m_gender = gender;
  }

  public String GetCity() {
    return m_city;
  }

  public boolean HasCity() {
    return !TextUtils.isEmpty(m_city);
  }

  public void ClearCity() {
    SetCity(null);
  }

  public void SetCity(String city) {
    m_city = city;
  }

  public String GetCountry() {
    return m_country;
  }

  public boolean HasCountry() {
    return !TextUtils.isEmpty(m_country);
  }

  public void ClearCountry() {
    SetCountry(null);
  }

  public void SetCountry(String country) {
    m_country = country;
  }

  public String GetTimezone() {
    return m_timezone;
  }

  public boolean HasTimezone() {
    return !TextUtils.isEmpty(m_timezone);
  }

  public void ClearTimezone() {
    SetTimezone(null);
  }

  public void SetTimezone(String timezone) {
    m_timezone = timezone;
  }


  public boolean IsAutoTimezoneEnabled() {
    return m_autoTimezone;
  }

  public void SetAutoTimezone(boolean enabled) {
    m_autoTimezone = enabled;
  }

  public boolean IsAutoLocationEnabled() {
    return m_autoLocation;
  }

  public void SetAutoLocation(boolean enabled) {
    m_autoLocation = enabled;
  }

  public boolean IsPushNotificationEnabled() {
    return m_pushNotifications;
  }

  public void SetPushNotification(boolean enabled) {
    m_pushNotifications = enabled;
  }


  public Date GetBirthdate() {
    return m_birthdate;
  }

  public boolean HasBirthdate() {
    return m_birthdate != null;
  }

  public void ClearBirthdate() {
    SetBirthdate(null);
  }

  public void SetBirthdate(Date birthdate) {
    if (birthdate == null) {
      m_birthdate = null;
    } else {
      // A copy is stored, so later changes to the caller's Date object do not alter the stored
      // birthdate.
      m_birthdate = (Date)birthdate.clone();
    }
  }
  
  public int GetEmailLoginCount() {
    return m_emailLogins.size();
  }
  
  public LoginData GetEmailLogin(int i) {
    // Indexes follow the list order produced by AddEmailLogin; an out-of-range index throws from
    // the list.
    return m_emailLogins.get(i);
  }
  
  /**
   * Only entries flagged Primary are considered. The first primary entry that is also Verified
   * wins and ends the scan; until then, a primary current-login entry is remembered, and if there
   * are several, the last one seen is kept. For example, [A primary current unverified, B primary
   * verified] returns B, [A primary current unverified] alone returns A, and a list with no
   * primary entry returns null.
   */
  public LoginData GetPrimaryEmail() {
    LoginData loginData = null;

    for (LoginData t : m_emailLogins) {
      if (t.Primary) {

        // In case that the current login is NOT verified, then we use 2nd priority
        if(t.currentLogin){
          loginData = t;
        }

        // 1st priority - We pick a primary and verified as returned value.
        if(t.Verified){
          loginData = t;
          break;
        }
      }
    }
    return loginData;
  }

  // 1st priority
  public LoginData getFirstPrimaryEmail(){
    return GetPrimaryEmail();
  }

  // 2nd priority
  public LoginData getSecondPrimaryEmail(){
    // Returns the first primary entry that is not the current login, whatever its verified flag,
    // or null when there is none.
    LoginData loginData = null;

    for (LoginData t : m_emailLogins) {
      // Primary but not the current login
      if (t.Primary && !t.currentLogin) {
        loginData = t;
        break;
      }
    }

    return loginData;
  }

  /**
   * Only the head element is compared. An entry created earlier than the current first element
   * goes to the front; any other entry, including one with an equal timestamp, is appended. With
   * created times 100, then 50, then 70, the list becomes 50, 100, 70, so the head is always the
   * oldest entry added so far, but the rest is not sorted.
   */
  public void AddEmailLogin(String email, boolean verified, boolean primary, long tsCreated, boolean currentLogin) {
    if(m_emailLogins.size() == 0)
    {
      m_emailLogins.add(new LoginData(email, verified, primary, tsCreated, currentLogin));
    }
    else
    {
      try {
        if(tsCreated < m_emailLogins.get(0).createdTS)
          m_emailLogins.add(0, new LoginData(email, verified, primary, tsCreated, currentLogin));
        else
          m_emailLogins.add(new LoginData(email, verified, primary, tsCreated, currentLogin));
      }
      catch (Exception ex)
      {
        // Any exception during the comparison falls back to appending, so the entry is still
        // added.
        m_emailLogins.add(new LoginData(email, verified, primary, tsCreated, currentLogin));
      }
    }
  }
  
  public int GetPhoneLoginCount() {
    return m_phoneLogins.size();
  }
  
  public LoginData GetPhoneLogin(int i) {
    return m_phoneLogins.get(i);
  }
  
  public void AddPhoneLogin(String phoneNumber, boolean verified) {
    // Phone entries use the two-argument LoginData constructor and are appended with no ordering.
    m_phoneLogins.add(new LoginData(phoneNumber, verified));
  }

  public FitnessUnit GetHeightFitnessUnit() {
    return m_height_fitnessUnit;
  }

  public boolean HasHeightFitnessUnit() {
    return m_height_fitnessUnit != FitnessUnit.Undefined;
  }

  public void ClearHeightFitnessUnit() {
    SetHeightFitnessUnit(FitnessUnit.Undefined);
  }

  public void SetHeightFitnessUnit(FitnessUnit value) {
    m_height_fitnessUnit = value;
  }

  public FitnessUnit GetWeightFitnessUnit() {
    return m_weight_fitnessUnit;
  }

  public boolean HasWeightFitnessUnit() {
    return m_weight_fitnessUnit != FitnessUnit.Undefined;
  }

  public void ClearWeightFitnessUnit() {
    SetWeightFitnessUnit(FitnessUnit.Undefined);
  }

  public void SetWeightFitnessUnit(FitnessUnit value) {
    m_weight_fitnessUnit = value;
  }

  public float GetHeight() {
    return m_height;
  }

  public boolean HasHeight() {
    // Zero counts as unset, so both ClearHeight and SetHeight(0) make HasHeight false; negative
    // values are never stored.
    return m_height > 0;
  }

  public void ClearHeight() {
    SetHeight(0);
  }

  /**
   * @param height Height is in the units specified by HeightFitnessUnit
   */
  public void SetHeight(float height) throws RazerArgumentException {

    // Only negative values are rejected; zero is accepted and means unset. SetWeight applies the
    // same rule.
    if(height < 0){
      throw new  RazerArgumentException(FIELD_HEIGHT, "Height cannot be negative");

    }else{
      m_height = height;
    }
  }

  public float GetWeight() {
    return m_weight;
  }

  public boolean HasWeight() {
    return m_weight > 0;
  }

  public void ClearWeight() {
    SetWeight(0);
  }

  /**
   * @param weight Weight is in the units specified by WeightFitnessUnit
   */
  public void SetWeight(float weight) throws RazerArgumentException {
    if(weight < 0){
      throw new  RazerArgumentException(FIELD_WEIGHT, "Weight cannot be negative");

    }else{
      m_weight = weight;
    }
  }



  public String GetLocale() {
    return m_locale;
  }

  public boolean HasLocale() {
    return !TextUtils.isEmpty(m_locale);
  }

  public void ClearLocale() {
    SetLocale(null);
  }

  /**
   * @param locale Any string that is 25 characters or less.
   */
  public void SetLocale(String locale) throws RazerArgumentException {
    // Only null clears the locale; an empty string is stored even though HasLocale then reports
    // false. Up to 25 characters are accepted, and 26 throws.
    if (locale == null) {
      m_locale = null;
    } else {
      if (locale.length() > 25) {
        throw new RazerArgumentException(FIELD_LOCALE, "The locale must "
            + "be less than 26 characters.");
      }
      
      m_locale = locale;
    }
  }

  public Language GetLanguage() {
    return m_language;
  }

  public boolean HasLanguage() {
    return m_language != Language.Undefined;
  }

  public void ClearLanguage() {
    SetLanguage(Language.Undefined);
  }

  public void SetLanguage(Language value) {
    m_language = value;
  }

  public String GetAvatarUrl(){
    return m_avatarurl;
  }

  public boolean HasAvatarUrl(){
    return  !TextUtils.isEmpty(m_avatarurl);
  }

  public void ClearAvatarUrl(){
    SetAvatarUrl(null);
  }

  public void SetAvatarUrl(String avatarurl){
    m_avatarurl = avatarurl;
  }

  public  Bitmap GetAvatar(){
    return m_avatar;
  }

  public boolean HasAvatar() { return m_avatar != null;
  }

  public void ClearAvatar() {
    SetAvatar(null);
  }

  public void SetAvatar(Bitmap avatar) {
    m_avatar = avatar;
  }

  public String GetAboutMe(){
    return m_aboutme;
  }

  public boolean HasAboutMe() {
    return !TextUtils.isEmpty(m_aboutme);
  }

  public void ClearAboutMe() {
    SetAboutMe(null);
  }

  public void SetAboutMe(String aboutme){
    m_aboutme = aboutme;
  }

  /**
   * The raw string is stored before parsing, so GetRawUserData returns it even when parsing fails.
   */
  public void SetRawUserData(String userDataXml) {
    m_rawUserDataXml = userDataXml;
    SAXBuilder builder = new SAXBuilder();
    // Do not resolve external entities from the received XML
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    try {
      // The expected shape is a root element with a User child that holds an ID child. A missing
      // User or ID gives a null element, and the resulting NullPointerException, like malformed
      // XML, is caught and leaves mUUID unchanged.
      Document document = builder.build(new StringReader(m_rawUserDataXml));

      Element rootNode = document.getRootElement();
      Element varUser = rootNode.getChild("User");
      Element id =varUser.getChild("ID");
      mUUID = id.getText();
    }catch (Exception e){
    }
  }

  public String GetRawUserData() {
    return m_rawUserDataXml;
  }

  public String getUUID(){
    // Parses only when no id is cached. A successful parse caches the id so later calls skip
    // parsing; a failure, including null raw XML, leaves the id null, and the next call tries
    // again.
    if(mUUID== null){
      SAXBuilder builder = new SAXBuilder();
      // Do not resolve external entities from the received XML
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      try {
        Document document = builder.build(new StringReader(m_rawUserDataXml));

        Element rootNode = document.getRootElement();
        Element varUser = rootNode.getChild("User");
        Element id =varUser.getChild("ID");
        mUUID = id.getText();
      }catch (Exception e){
      }
    }

    return mUUID;
  }

  public Long getRegisteredDated() {
    return mRegisteredDated;
  }

  public void setRegisteredDated(Long registeredDated) {
    mRegisteredDated = registeredDated;
  }
}
