/*
 * Builds a UserDataV7 from a COP user-data XML response by registering android.sax listeners on
 * the User element of the given root. Nothing is read inside Parse itself: each listener fills one
 * field when its element's text ends, during a later parse against that root. Most field handlers
 * skip empty text and catch and log conversion or setter exceptions, so one bad value does not
 * stop the rest. Birth year, month and day are kept in fields because the date is rebuilt from all
 * three whenever any one arrives. Email and phone entries each go through one reused LoginData,
 * which is reset on every start tag and handed to UserDataV7 on every end tag.
 */
package com.tallavik.android.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;

import com.tallavik.android.synapsesdk.FitnessUnit;
import com.tallavik.android.synapsesdk.Gender;
import com.tallavik.android.synapsesdk.Language;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.LoginData;
import com.tallavik.android.synapsesdk.UserDataV7;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.xml.sax.Attributes;

public class GetUserDataResponseV7 extends CopResponse {

    /**
     * Result object, replaced on every Parse call and filled in place by the listeners, so callers
     * see it complete only after the document has been parsed.
     */
    private UserDataV7 m_userData;
    /**
     * Birth date parts shared by the three birth listeners. The month is zero-based as Calendar
     * expects, and the parts start from the defaults set in Parse.
     */
    private int m_birthYear , m_birthMonth, m_birthDay;

    @Override
    protected void Parse(RootElement responseRoot) {
        // A fresh object per Parse call, so a second call does not write values into an instance
        // returned earlier.
        m_userData = new UserDataV7();

        // Fill birthdate with defaults
        m_birthYear = Calendar.getInstance().get(Calendar.YEAR);
        m_birthMonth = 0;
        m_birthDay = 0;

        // All handlers below hang off this User child, so elements elsewhere in the tree are not
        // matched.
        Element userElement = responseRoot.getChild("User");
        userElement.getChild("ID").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    // Empty text leaves the UserDataV7 value untouched, so an empty tag never
                    // overwrites a value with "". The same guard is used by most handlers below.
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.setUUid(body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating rzr id", ex);
                }
            }
        });
        userElement.getChild("razer-id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetRazerId(body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating razer-id", ex);
                }
            }
        });
        userElement.getChild("LastName").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetLastName(body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating LastName",ex);
                }
            }
        });
        userElement.getChild("RegisteredDate").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    // The value is multiplied by 1000 before storing, e.g. "1500000000" becomes
                    // 1500000000000. A non-numeric value is dropped without logging.
                    try{ m_userData.setRegisteredDated(Long.parseLong(body) * 1000); } catch (Exception ex){}
                }
            }
        });
        userElement.getChild("FirstName").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetFirstName(body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating FirstName", ex);
                }
            }
        });
        userElement.getChild("Nickname").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetNickname(body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating Nickname",ex);
                }
            }
        });
        userElement.getChild("City").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetCity(body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating Nickname",ex);
                }
            }
        });
        userElement.getChild("Country").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetCountry(body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating Nickname",ex);
                }
            }
        });
        userElement.getChild("Gender").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    // Matching is case-insensitive against three words. Empty text sets nothing
                    // and logs nothing. Any other text is logged at debug level, and the gender
                    // stays as UserDataV7 had it.
                    if (body.equalsIgnoreCase("human")) {
                        m_userData.SetGender(Gender.human);
                    } else if (body.equalsIgnoreCase("female")) {
                        m_userData.SetGender(Gender.female);
                    } else if (body.equalsIgnoreCase("male")) {
                        m_userData.SetGender(Gender.male);
                    } else if (body.length() != 0) {
                        Logger.d("GetUserDataResponse", "Unrecognized gender: " + body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating Gender",ex);
                }
            }
        });
        // fitnessInfo children are reached by chaining getChild from User, so they only match when
        // nested as User/fitnessInfo/name.
        userElement.getChild("fitnessInfo").getChild("unit-height").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    // The same matching rule as gender applies: "Metric" or "IMPERIAL" match,
                    // empty text is ignored, and anything else is only logged.
                    if (body.equalsIgnoreCase("metric")) {
                        m_userData.SetHeightFitnessUnit(FitnessUnit.Metric);
                    } else if (body.equalsIgnoreCase("imperial")) {
                        m_userData.SetHeightFitnessUnit(FitnessUnit.Imperial);
                    } else if (body.length() != 0) {
                        Logger.d("GetUserDataResponse", "Unrecognized fitness unit: " + body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating fitness unit",ex);
                }
            }
        });
        userElement.getChild("fitnessInfo").getChild("unit-weight").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (body.equalsIgnoreCase("metric")) {
                        m_userData.SetWeightFitnessUnit(FitnessUnit.Metric);
                    } else if (body.equalsIgnoreCase("imperial")) {
                        m_userData.SetWeightFitnessUnit(FitnessUnit.Imperial);
                    } else if (body.length() != 0) {
                        Logger.d("GetUserDataResponse", "Unrecognized fitness unit: " + body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating fitness unit",ex);
                }
            }
        });
        userElement.getChild("fitnessInfo").getChild("weight").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        // Float.valueOf parses decimal text such as "72.5". Non-numeric text
                        // throws NumberFormatException, which is caught and logged, leaving the
                        // weight unset.
                        m_userData.SetWeight(Float.valueOf(body));
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating weight", ex);
                }
            }
        });
        userElement.getChild("fitnessInfo").getChild("height").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetHeight(Float.valueOf(body));
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating height", ex);
                }
            }
        });
        userElement.getChild("fitnessInfo").getChild("time-zone").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetTimezone(body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating time zone", ex);
                }
            }
        });
        userElement.getChild("fitnessInfo").getChild("push-notifications").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        // Only the number 1 gives true: "1" is true, while "0" or "2" is false.
                        // Non-numeric text throws, is logged, and leaves the flag unset. The two
                        // flags below follow the same rule.
                        m_userData.SetPushNotification(Integer.valueOf(body) == 1);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating push notification", ex);
                }
            }
        });
        userElement.getChild("fitnessInfo").getChild("automatic-time-zone").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetAutoTimezone(Integer.valueOf(body) == 1);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating auto time zone", ex);
                }
            }
        });
        userElement.getChild("fitnessInfo").getChild("automatic-location").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetAutoLocation(Integer.valueOf(body) == 1);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating auto time zone", ex);
                }
            }
        });
        userElement.getChild("Language").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        // Codes are compared case-insensitively and must match whole, so "en-US"
                        // or "de-AT" fall to the unrecognized branch and leave the language unset.
                        if (body.equalsIgnoreCase("de")) {
                            m_userData.SetLanguage(Language.German);
                        } else if (body.equalsIgnoreCase("en")) {
                            m_userData.SetLanguage(Language.English);
                        } else if (body.equalsIgnoreCase("es")) {
                            m_userData.SetLanguage(Language.Spanish);
                        } else if (body.equalsIgnoreCase("fr")) {
                            m_userData.SetLanguage(Language.French);
                        } else if (body.equalsIgnoreCase("fr-CA")) {
                            m_userData.SetLanguage(Language.FrenchCanadian);
                        } else if (body.equalsIgnoreCase("ja")) {
                            m_userData.SetLanguage(Language.Japanese);
                        } else if (body.equalsIgnoreCase("kr")) {
                            m_userData.SetLanguage(Language.Korean);
                        } else if (body.equalsIgnoreCase("pt-BR")) {
                            m_userData.SetLanguage(Language.Portuguese);
                        } else if (body.equalsIgnoreCase("ru")) {
                            m_userData.SetLanguage(Language.Russian);
                        } else if (body.equalsIgnoreCase("zh-CN")) {
                            m_userData.SetLanguage(Language.ChineseSimplified);
                        } else if (body.equalsIgnoreCase("zh-TW")) {
                            m_userData.SetLanguage(Language.ChineseTraditional);
                        } else {
                            Logger.d("GetUserDataResponse", "Unrecognized language: " + body);
                        }
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating weight", ex);
                }
            }
        });
        userElement.getChild("Locale").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetLocale(body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating weight", ex);
                }
            }
        });
        userElement.getChild("Avatar").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    // Any URL containing ".gif" anywhere, not only at its end, is skipped, and the
                    // avatar stays unset.
                    if (!TextUtils.isEmpty(body) && !body.contains(".gif")) {
                        m_userData.SetAvatarUrl(body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating avatar", ex);
                }
            }
        });
        userElement.getChild("AboutMe").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        m_userData.SetAboutMe(body);
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating Nickname",ex);
                }
            }
        });

        // These calls add more listeners to the same User element. They run here, before parsing,
        // because android.sax only calls listeners that are registered when the element is
        // reached.
        PopulateBirthDate(userElement);
        PopulateEmailData(userElement);
        PopulatePhoneData(userElement);
    }

    /**
     * Returns the object built by the listeners. It is non-null only after Parse, and it holds
     * values only for elements already parsed.
     */
    public UserDataV7 GetUserDataV7() {
        return m_userData;
    }

    /**
     * Registers one listener per birth part. Each listener stores its part and rebuilds the full
     * date from the current three fields, so the last part to arrive sets the stored date, and
     * element order does not change the final result.
     */
    private void PopulateBirthDate(Element userElement) {
        userElement.getChild("BirthYear").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        // A year alone, e.g. 1990 with the default month 0 and day 0, yields
                        // December 31, 1989 until the month and day arrive.
                        m_birthYear = Integer.valueOf(body);

                        GregorianCalendar cal = new GregorianCalendar(
                                m_birthYear,
                                m_birthMonth,
                                m_birthDay);
                        m_userData.SetBirthdate(cal.getTime());
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating BirthYear", ex);
                }
            }
        });
        userElement.getChild("BirthMonth").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        // The text is one-based while Calendar months are zero-based, so "3"
                        // becomes 2, which is March.
                        m_birthMonth = Integer.valueOf(body) - 1;

                        GregorianCalendar cal = new GregorianCalendar(
                                m_birthYear,
                                m_birthMonth,
                                m_birthDay);
                        m_userData.SetBirthdate(cal.getTime());
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating BirthMonth", ex);
                }
            }
        });
        userElement.getChild("BirthDay").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    if (!TextUtils.isEmpty(body)) {
                        // The day is used as given. The calendar is lenient, so day 31 with month
                        // 1 (February) of 1990 rolls over to March 3 rather than failing.
                        m_birthDay = Integer.valueOf(body);

                        GregorianCalendar cal = new GregorianCalendar(
                                m_birthYear,
                                m_birthMonth,
                                m_birthDay);
                        m_userData.SetBirthdate(cal.getTime());
                    }
                } catch (Exception ex) {
                    Logger.e("GetUserDataResponse", "Exception populating BirthDay", ex);
                }
            }
        });
    }

    private void PopulateEmailData(Element userElement) {
        // One LoginData is reused for every email element. Its fields are reset on each start tag
        // and read on each end tag, which relies on email elements not nesting.
        final LoginData currentLogin = new LoginData();
        userElement.getChild("login").getChild("emails").getChild("email").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Each email starts with an empty address, unverified, not primary, not the
                // current login and with no creation time, so these values do not carry over
                // from the previous email.
                currentLogin.Login = "";
                currentLogin.Verified = false;
                currentLogin.Primary = false;
                currentLogin.createdTS = 0L;
                currentLogin.currentLogin = false;
            }
        });
        userElement.getChild("login").getChild("emails").getChild("email").getChild("address").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    currentLogin.Login = body;
                }
            }
        });
        userElement.getChild("login").getChild("emails").getChild("email").getChild("status").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    if (body.equalsIgnoreCase("verified")) {
                        currentLogin.Verified = true;
                    } else if (body.equalsIgnoreCase("unverified")) {
                        currentLogin.Verified = false;
                    } else {
                        Logger.e("GetUserDataResponse", "Unknown status: " + body);
                    }
                }
            }
        });
        userElement.getChild("login").getChild("emails").getChild("email").getChild("current-login").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if(!TextUtils.isEmpty(body)) {
                    try {
                        // Any positive integer marks the current login. Non-numeric text is
                        // ignored, keeping the false value set at the start tag.
                        currentLogin.currentLogin = Integer.parseInt(body)>0;
                    } catch (Exception ex) {}
                }
            }
        });
        userElement.getChild("login").getChild("emails").getChild("email").getChild("create-ts").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if(!TextUtils.isEmpty(body)) {
                    // Stored as parsed, without the thousandfold scaling applied to
                    // RegisteredDate.
                    currentLogin.createdTS = Long.parseLong(body);
                }
            }
        });
        userElement.getChild("login").getChild("emails").getChild("email").getChild("primary").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    // Only "1" and "0" change the flag. Other text leaves the value set at the
                    // start tag.
                    if (body.equalsIgnoreCase("1")) {
                        currentLogin.Primary = true;
                    } else if (body.equalsIgnoreCase("0")) {
                        currentLogin.Primary = false;
                    }
                }
            }
        });
        userElement.getChild("login").getChild("emails").getChild("email").setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Runs once per closing email tag, so each email element adds one entry. The
                // address stays "" if the email had no non-empty address child.
                m_userData.AddEmailLogin(currentLogin.Login, currentLogin.Verified, currentLogin.Primary,currentLogin.createdTS, currentLogin.currentLogin);
            }
        });
    }

    private void PopulatePhoneData(Element userElement) {
        // Phone entries use a separate reused LoginData. Only Login and Verified are reset and
        // passed on, since AddPhoneLogin takes just those two.
        final LoginData currentLogin = new LoginData();
        userElement.getChild("login").getChild("phones").getChild("phone").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentLogin.Login = "";
                currentLogin.Verified = false;
            }
        });
        userElement.getChild("login").getChild("phones").getChild("phone").getChild("number").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    currentLogin.Login = body;
                }
            }
        });
        userElement.getChild("login").getChild("phones").getChild("phone").getChild("status").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    // Unknown status text is logged as an error and leaves Verified unchanged.
                    if (body.equalsIgnoreCase("verified")) {
                        currentLogin.Verified = true;
                    } else if (body.equalsIgnoreCase("unverified")) {
                        currentLogin.Verified = false;
                    } else {
                        Logger.e("GetUserDataResponse", "Unknown status: " + body);
                    }
                }
            }
        });
        userElement.getChild("login").getChild("phones").getChild("phone").setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Called once per closing phone tag, adding one phone entry each time.
                m_userData.AddPhoneLogin(currentLogin.Login, currentLogin.Verified);
            }
        });
    }
}
