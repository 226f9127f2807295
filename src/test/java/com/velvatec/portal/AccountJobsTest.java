package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.clickText;
import static com.velvatec.portal.AppWorld.text;
import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.razer.wifi.R;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.LoginUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import stubs.signin.ShadowXml;

/**
 * The account jobs as a user reaches them: the toolbar avatar opens the profile screen, its account row the
 * account screen; on the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "w400dp-h1600dp")
public class AccountJobsTest {
    private AppWorld world;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        main = signIn();
    }

    @After
    public void tearDown() {
        world.stop();
    }

    private static SynapseAuthenticationModel model() {
        return ModelCache.getInstance(RuntimeEnvironment.getApplication()).getAuthenticationModel();
    }

    private MainActivity signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SynapseAuthenticationModel model = model();
        AuthData auth = (AuthData) model.LoginWithEmail(AppWorld.EMAIL, AppWorld.PASSWORD, "machine", null, null).second;
        android.accounts.AccountManager am = android.accounts.AccountManager.get(app);
        android.accounts.Account[] added = new android.accounts.Account[1];
        LoginUtils.addNewAccount(app, am, model.getUserDataV7(auth.getUuid(), auth.getSessionToken()), auth, (ok, account) -> added[0] = account);
        waitUntil(() -> added[0] != null);
        LoginUtils.setAccountIsActive(am, added[0], true, app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private PortalProfileActivity openProfile() throws Exception {
        main.findViewById(R.id.main_avatar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        PortalProfileActivity profile = Robolectric.buildActivity(PortalProfileActivity.class, intent).setup().get();
        waitUntil(() -> text(screen(profile)).contains(AppWorld.EMAIL));
        return profile;
    }

    private PortalAccountActivity openAccount() throws Exception {
        PortalProfileActivity profile = openProfile();
        assertTrue(clickText(screen(profile), "ada_l"));
        PortalAccountActivity account = Robolectric.buildActivity(PortalAccountActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(screen(account)).contains(AppWorld.EMAIL));
        return account;
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void j8_editProfile_avatarNicknameGenderBirthday_shownAgainAfterReload() throws Exception {
        PortalAccountActivity account = openAccount();

        assertTrue(clickText(screen(account), account.getString(R.string.account_row_nickname)));
        MaterialDialog nickname = (MaterialDialog) ShadowDialog.getLatestDialog();
        nickname.getInputEditText().setText("Countess");
        nickname.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> "Countess".equals(Constants.cachedAccountData.GetNickname()));

        assertTrue(clickText(screen(account), account.getString(R.string.account_row_gender)));
        MaterialDialog gender = (MaterialDialog) ShadowDialog.getLatestDialog();
        gender.setSelectedIndex(1);
        gender.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> Constants.cachedAccountData.HasGender());

        assertTrue(clickText(screen(account), account.getString(R.string.account_row_birthday)));
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(1990, 11, 10);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Constants.cachedAccountData.HasBirthdate());

        account.findViewById(R.id.profile_nav_header_camera_button).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(account)));
        assertTrue(clickText(screen(cropper), "Crop"));
        shadowOf(account).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitUntil(() -> Constants.cachedAccountData.HasAvatarUrl() && Constants.cachedAccountData.GetAvatarUrl().startsWith(world.signIn.copUrl()));

        String shown = text(screen(openAccount()));
        assertTrue(shown, shown.contains("Countess\n"));
        assertTrue(shown, shown.contains(account.getString(R.string.account_row_gender) + "\nFemale\n"));
        assertTrue(shown, shown.contains(DateFormat.getDateInstance().format(new GregorianCalendar(1990, 11, 10).getTime())));
        assertTrue(model().getCachedUserData().GetAvatarUrl().startsWith(world.signIn.copUrl() + "/avatar/"));
    }

    private static Uri picture(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "portrait.png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
