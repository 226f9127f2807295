/*
 * Gives one shared entry point for user account calls. Each method builds a request object, runs
 * Execute, and either returns data from the response or turns the failure into an exception. A
 * failure is split on the response's token check: a still-valid token gives a CopException
 * carrying the response, and an invalid token gives an InvalidTokenException. Email change and
 * removal instead delegate to static PutUserDataRequestV7 helpers, and GetUserDataV7FromString
 * parses XML locally without a request.
 */
package com.tallavik.android.synapsesdk;

import com.tallavik.android.synapsesdk.cop.DeleteUserProfileRequest;
import com.tallavik.android.synapsesdk.cop.DeleteUserRequest;
import com.tallavik.android.synapsesdk.cop.GetUserDataRequest;
import com.tallavik.android.synapsesdk.cop.GetUserDataRequestV7;
import com.tallavik.android.synapsesdk.cop.GetUserDataResponseV7;
import com.tallavik.android.synapsesdk.cop.GetUserProfileRequest;
import com.tallavik.android.synapsesdk.cop.PutUserDataRequest;
import com.tallavik.android.synapsesdk.cop.PutUserDataRequestV7;
import com.tallavik.android.synapsesdk.cop.PutUserProfileRequest;

import java.io.IOException;

public class UserProfileProcessor {

  private static UserProfileProcessor instance = null;

  private UserProfileProcessor() {
  }

  /**
   * Synchronized on the class, so concurrent first calls create only one instance; the private
   * constructor prevents any other creation.
   */
  public synchronized static UserProfileProcessor getInstance() {
    if (instance == null) {
      instance = new UserProfileProcessor();
    }
    return instance;
  }

  /**
   * Request for new email
   * @param razeUser
   * @param newEmailID
   * @return Status result
   * @throws IOException thrown when there is an I/O error
   * @throws UsageException thrown when there is a usage violation
   */
  public String postEmailChange(IRazerUser razeUser, String newEmailID) throws IOException, UsageException, UnauthorizedException, WSException {
      // Passes the helper's string result and its exceptions through unchanged.
      return PutUserDataRequestV7.postEmailChange(razeUser, newEmailID);
  }

  /**
   * Request for removing email
   * @param razeUser
   * @param emailToBeRemoved
   */
    public String postRemoveEmail(IRazerUser razeUser, String emailToBeRemoved)
            throws IOException, UsageException, UnauthorizedException, WSException {
        return PutUserDataRequestV7.postRemoveEmail(razeUser, emailToBeRemoved);
    }


    public UserData GetUserData(IRazerUser user) throws 
      CopException, InvalidTokenException, NotLoggedInException, IOException{
    
    GetUserDataRequest request = new GetUserDataRequest(user);
    
    // The boolean from Execute is the success signal; the response is read on both paths, for data
    // on success and for the token check on failure.
    if (request.Execute()) {
      return request.GetResponse().GetUserData();
    } else {
      if (request.GetResponse().IsTokenValid()) {
        throw new CopException(request.GetResponse());
      } else {
        throw new InvalidTokenException();
      }
    }
  }

  public UserDataV7 GetUserDataV7(IRazerUser user) throws
          CopException, InvalidTokenException, NotLoggedInException, IOException {

    GetUserDataRequestV7 request = new GetUserDataRequestV7(user);

    if (request.Execute()) {
      return request.GetResponse().GetUserDataV7();
    } else {
      if (request.GetResponse().IsTokenValid()) {
        throw new CopException(request.GetResponse());
      } else {
        throw new InvalidTokenException();
      }
    }
  }

  /**
   * Follows the same flow as the IRazerUser overload but builds the request from an id and a
   * session string, and its signature does not declare NotLoggedInException.
   */
  public UserDataV7 GetUserDataV7(final String razerUserId, final String session) throws
          CopException, InvalidTokenException, IOException {

    GetUserDataRequestV7 request = new GetUserDataRequestV7(razerUserId, session);

    if (request.Execute()) {
      return request.GetResponse().GetUserDataV7();
    } else {
      if (request.GetResponse().IsTokenValid()) {
        throw new CopException(request.GetResponse());
      } else {
        throw new InvalidTokenException();
      }
    }
  }

  /**
   * Null input returns null without creating a response; otherwise the result is whatever
   * GetUserDataResponseV7 produces from parsing the string.
   */
  public UserDataV7 GetUserDataV7FromString(final String userDataXml) {
    UserDataV7 mUserDataV7 = null;

    if (userDataXml != null) {
      GetUserDataResponseV7 response = new GetUserDataResponseV7();
      response.Parse(userDataXml);
      mUserDataV7 = response.GetUserDataV7();
    }

    return mUserDataV7;
  }

  /**
   * Delete Razer account.
   * @param razerService
   * @param password
   * @return Status result
   * @throws IOException thrown when there is an I/O error
   * @throws CopException thrown if the request fails while the token is valid
   * @throws InvalidTokenException thrown if the session key is currently not valid
   */
  public boolean deleteAccount(IRazerUser razerService, String password) throws IOException, CopException, InvalidTokenException {
    // Returns true on success; a failure never returns false but throws one of the two exceptions.
    DeleteUserRequest request = new DeleteUserRequest(razerService, password);
    if (request.Execute()) {
      return true;
    } else {
      if (request.GetResponse().IsTokenValid()) {
        throw new CopException(request.GetResponse());
      } else {
        throw new InvalidTokenException();
      }
    }
  }
  
  
  UserProfile GetUserProfile(IRazerUser user) 
      throws CopException, InvalidTokenException, IOException {
    GetUserProfileRequest request = new GetUserProfileRequest(user);
    
    if (request.Execute()) {
      return request.GetResponse().GetUserProfile();
    } else {
      if (request.GetResponse().IsTokenValid()) {
        throw new CopException(request.GetResponse());
      } else {
        throw new InvalidTokenException();
      }
    }
    
  }
  
  void DeleteUserProfile(IRazerUser user, String nameOfProfileItem)  
      throws CopException, InvalidTokenException, IOException {
    DeleteUserProfileRequest request = new DeleteUserProfileRequest(user, nameOfProfileItem);

    // Success returns with nothing to report; only the failure path needs handling.
    if (!request.Execute()) {
      if (request.GetResponse().IsTokenValid()) {
        throw new CopException(request.GetResponse());
      } else {
        throw new InvalidTokenException();
      }
    }
  }
  
  
  void PutUserProfile(IRazerUser user, UserProfile userProfile) 
      throws CopException, InvalidTokenException, IOException {
    PutUserProfileRequest request = new PutUserProfileRequest(user, 
                                                                  userProfile);
    if (!request.Execute()) {
      if (request.GetResponse().IsTokenValid()) {
        throw new CopException(request.GetResponse());
      } else {
        throw new InvalidTokenException();
      }
    }
    
  }

  void PutUserData(IRazerUser user, UserData userData) 
      throws NotLoggedInException, CopException, InvalidTokenException, IOException {
    
    PutUserDataRequest request = new PutUserDataRequest(user, userData);
    if (!request.Execute()) {
      if (request.GetResponse().IsTokenValid()) {
        throw new CopException(request.GetResponse());
      } else {
        throw new InvalidTokenException();
      }
    }
  }

  /**
   * The result is always true when the method returns, because each failure path throws.
   */
  boolean PutUserDataV7(IRazerUser user, String pass, String confirmPass, UserDataV7 userData)
          throws NotLoggedInException, CopException, InvalidTokenException, IOException {
    PutUserDataRequestV7 request = new PutUserDataRequestV7(user, pass, confirmPass, userData);
    if (!request.Execute()) {
      if (request.GetResponse().IsTokenValid()) {
        throw new CopException(request.GetResponse());
      } else {
        throw new InvalidTokenException();
      }
    } else {
      return true;
    }
  }
}
