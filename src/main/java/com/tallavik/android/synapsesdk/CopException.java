package com.tallavik.android.synapsesdk;

import com.tallavik.android.synapsesdk.cop.CopResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception carrying the error codes returned by the COP server
 */
public class CopException extends Exception
{
	private static final long serialVersionUID = -4067068257653169547L;

	/**
	 * Error codes as returned by the COP server. GetError maps a code back to a constant.
	 */
	public enum CopError
	{
		//
		// Request format (4000-level) errors
		//

		/** Invalid user id/UUID */
		INVALID_UUID(4001),
		/** Invalid access token */
		INVALID_TOKEN(4002),
		/** Invalid user account */
		INVALID_USERNAME_OR_ACCOUNT(4003),
		/** Invalid password */
		INVALID_PASSWORD(4004),
		/** Invalid security question */
		INVALID_SECURITY_QUESTION(4005),
		/** Invalid security answer */
		INVALID_SECURITY_ANSWER(4006),
		/** Invalid last name */
		INVALID_LAST_NAME(4007),
		/** Invalid first name */
		INVALID_FIRST_NAME(4008),
		/** Invalid birthday */
		INVALID_BIRTHDAY(4009),
		/** Invalid gender */
		INVALID_GENDER(4010),
		/** Invalid mouse hand */
		INVALID_MOUSE_HAND(4011),
		/** Invalid grip type */
		INVALID_MOUSE_GRIP(4012),
		/** Invalid email address */
		INVALID_EMAIL(4013),
		/** Invalid phone number */
		INVALID_PHONE_NUMBER(4014),
		/** Invalid street address */
		INVALID_ADDRESS(4015),
		/** Invalid city */
		INVALID_CITY(4016),
		/** Invalid zipcode */
		INVALID_ZIPCODE(4017),
		/** Invalid state code */
		INVALID_STATE(4018),
		/** Invalid country code */
		INVALID_COUNTRY(4019),
		/** Invalid language code */
		INVALID_LANGUAGE(4020),
		/** Invalid locale code */
		INVALID_LOCALE(4021),
		/** Invalid media URL */
		INVALID_DOWNLOAD_URL(4022),
		/** Invalid setting name */
		INVALID_SETTING_NAME(4023),
		/** Invalid setting path */
		INVALID_SETTING_PATH(4024),
		/** Invalid original setting size */
		INVALID_SETTING_ORIGINAL_SIZE(4027),
		/** Invalid serial number */
		INVALID_SERIAL_NUMBER(4028),
		/** Invalid setting data */
		INVALID_SETTING_DATA(4029),
		/** Invalid invitation message */
		INVALID_INVITATION_MESSAGE(4030),
		/** Invalid invitee name */
		INVALID_INVITEE_NAME(4031),
		/** Invalid invitee email */
		INVALID_INVITEE_EMAIL(4032),
		/** Invalid user language */
		INVALID_USER_LANGUAGE(4033),
		/** Invalid avatar type */
		INVALID_AVATAR_TYPE(4034),
		/** Invalid "about me" text */
		INVALID_ABOUT_ME(4035),
		/** Nick name is too long */
		NICK_NAME_TOO_LONG(4036),
		/** Nick name length is not long enough */
		NICK_NAME_TOO_SHORT(4037),
		/** Invalid service code */
		INVALID_SERVICE_CODE(4039),
		/** Service not found */
		SERVICE_NOT_FOUND2(4040),
		/** Failed to retrieve setting list */
		GET_SETTING_LIST_FAILED(4040),
		/** Invalid login type */
		INVALID_LOGIN_TYPE(4041),
		/** Invalid login status */
		INVALID_LOGIN_STATUS(4042),
		/** Invalid verified state */
		INVALID_VERIFIED_STATE(4043),
		/** Invalid account status */
		INVALID_ACCOUNT_STATUS(4044),
		/** Invalid registration key */
		INVALID_REGISTRATION_KEY(4045),
		/** Invalid verification key */
		INVALID_VERIFICATION_KEY(4046),

		/** Failed to register. Account already exists. */
		ACTIVE_ACCOUNT_ALREADY_EXISTS(4110),
		/** [On login] Password did not match */
		PASSWORD_MISMATCH(4111),
		/** Nick name is already in use */
		NICKNAME_IN_USE(4112),
		/** Unable to create account */
		UNABLE_TO_CREATE_ACCOUNT(4113),
		/** Authentication failed */
		AUTHENTICATION_FAILED(4114),
		/** User not found */
		USER_NOT_FOUND(4115),
		/** Failed to get user setting */
		GET_SETTING_FAILED(4116),
		/** Failed to delete setting */
		DELETE_SETTING_FAILED(4117),
		/** Unsupported operating system */
		UNSUPPORTED_OS(4121),
		/** User temporarily banned */
		TEMPORARILY_BANNED(4124),
		/** Razer ID is not available */
		RAZER_ID_NOT_AVAILABLE(4126),
		/** Razer ID is not valid */
		RAZER_ID_NOT_VALID(4127),
		/** Razer ID is already set */
		RAZER_ID_ALREADY_SET(4128),
		/** Account already exists */
		ACCOUNT_ALREADY_EXISTS(4130),
		/** Account not exists */
		ACCOUNT_NOT_EXISTS(4131),
		/** Account verification window expired. */
		UNVERIFIED_LOGIN_WINDOW_EXPIRED(4133),
		/** User Height Unit is Invalid */
		INVALID_UNIT_HEIGHT(4134),
		/** User Weight Unit is Invalid */
		INVALID_UNIT_WEIGHT(4135),
		/** User time zone is Invalid */
		INVALID_TIMEZONE(4136),
		/** User Push Notification Flag is Invalid */
		INVALID_PUSH_NOTIFICATION_FLAG(4137),
		/** User Automatic TimeZone Flag is Invalid */
		INVALID_AUTOMATIC_TIMEZONE_FLAG(4138),
		/** User Automatic Location Flag is Invalid */
		INVALID_AUTOMATIC_LOCATION_FLAG(4139),
		//
		// Service-specific (4200 level)
		//

		/** Invalid Height */
		INVALID_HEIGHT(4201),
		/** Invalid Weight */
		INVALID_WEIGHT(4202),
		/** Invalid Fitness unit */
		INVALID_FITNESS_UNIT(4203),
		/** Invalid SNS Provider */
		INVALID_SNS_PROVIDER(4204),
		/** Failed to add email address */
		ADD_EMAIL_FAILED(4205),
		/** Failed to add phone number */
		ADD_PHONE_FAILED(4206),
		/** Failed to remove email address */
		REMOVE_EMAIL_FAILED(4207),
		/** Failed to remove phone number */
		REMOVE_PHONE_FAILED(4208),

		//
		// General errors (4400 level)
		//

		/** Bad request format */
		BAD_REQUEST_FORMAT(4400),
		/** Unauthorized */
		UNAUTHORIZED(4401),
		/** Service not found */
		SERVICE_NOT_FOUND(4404),
		/** Method not allowed */
		METHOD_NOT_ALLOWED(4405),
		/** Bad server response */
		BAD_SERVER_RESPONSE(4440),
		/** No server response */
		NO_SERVER_RESPONSE(4444),
		/** Registration is not allowed */
		REGISTRATION_IS_NOT_ALLOWED(4500),

		//
		// Internal Errors  (4600 Level)
		//

		/** A condition that prevented the original fulfillment of the request. */
		SERVER_ERROR(4600),

		//
		// Unknown errors
		//
		UNKNOWN_ERROR(9999),;

		private final int m_errorCode;

		private CopError(int errorCode)
		{
			m_errorCode = errorCode;
		}

		public int GetErrorCode()
		{
			return m_errorCode;
		}

		/**
		 * Linear search in declaration order, returning the first match. 4040 is declared for both
		 * SERVICE_NOT_FOUND2 and GET_SETTING_LIST_FAILED, so 4040 always maps to
		 * SERVICE_NOT_FOUND2. A code with no constant, such as 4025, maps to UNKNOWN_ERROR.
		 */
		public static CopError GetError(int errorCode)
		{
			for (CopError copError : CopError.values())
			{
				if (copError.GetErrorCode() == errorCode)
					return copError;
			}

			return UNKNOWN_ERROR;
		}
	}

	/**
	 * Stays null after the no-argument and message constructors. On such instances GetErrors and
	 * GetFirstError throw NullPointerException.
	 */
	private List<Integer> m_errorCodes;
	private String m_message;

	public CopException()
	{
	}

	public CopException(String exceptionMessage)
	{
		super(exceptionMessage);
	}

	/**
	 * Copies the codes into a new list, so the source must carry codes. Exception.getMessage() is
	 * null here because super is not given the message; only GetMessage returns it.
	 */
	public CopException(CopException copyFrom)
	{
		m_errorCodes = new ArrayList<Integer>(copyFrom.m_errorCodes);
		m_message = copyFrom.m_message;
	}

	public CopException(CopResponse response)
	{
		super(response.GetRequestStatus().Message);
		// Holds the response's own list rather than a copy.
		m_errorCodes = response.GetRequestStatus().ErrorCodes;
		m_message = response.GetRequestStatus().Message;

		// An empty list is replaced by a list containing only 9999 (UNKNOWN_ERROR), so
		// GetFirstError has an element to read.
		if (m_errorCodes.size() == 0)
		{
			Logger.e("CopException", "Excepion thrown with no errors");
			m_errorCodes = new ArrayList<Integer>();
			m_errorCodes.add(CopError.UNKNOWN_ERROR.GetErrorCode());
		}
	}

	public List<Integer> GetErrors()
	{
		// Returns a copy, so callers cannot change the stored codes.
		return new ArrayList<Integer>(m_errorCodes);
	}

	public CopError GetFirstError()
	{
		// Only the first code is mapped; use GetErrors for the rest.
		return CopError.GetError(m_errorCodes.get(0));
	}

	public String GetMessage()
	{
		return m_message;
	}
}
