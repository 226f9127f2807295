/*
 * Maps inflated views to their data-binding objects, and layout tags back to layout ids.
 * getLayoutId turns a view's tag string into a layout resource id. getDataBinder turns that id
 * plus the view into a binding. convertBrIdToString turns a small integer id into a property name
 * from a fixed table. Layouts with both a portrait and a landscape file share one resource id, so
 * both the tag lookup and the binder read the tag string: it picks the implementation class when
 * binding, and either orientation's tag resolves to the shared id.
 */
package android.databinding;

import android.view.View;

import com.razer.wifi.R;
import com.tallavik.cux.activity.account.databinding.AccountActivityBinding;
import com.tallavik.cux.activity.account.databinding.AccountItemBinding;
import com.tallavik.cux.activity.account.databinding.AccountItemButtonBinding;
import com.tallavik.cux.activity.account.databinding.AccountItemHeaderBinding;
import com.tallavik.cux.activity.account.databinding.AccountItemLongBinding;
import com.tallavik.cux.activity.account.databinding.AccountItemSpacerBinding;
import com.tallavik.cux.activity.account.databinding.AccountItemSubtitleBinding;
import com.tallavik.cux.activity.databinding.PasswordRuleBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemHeaderBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemLeftIconBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemRazerIdWebsiteBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemRightIconBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSignoutBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSpacerBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSubtitleBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSubtitleRightTextBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSwitchBinding;
import com.tallavik.cux.databinding.CuxActivityCreateRazerIdBindingImpl;
import com.tallavik.cux.databinding.CuxActivityCreateRazerIdBindingLandImpl;
import com.tallavik.cux.databinding.NavDrawerViewBinding;
import com.tallavik.cux.databinding.ProfileActivityBindingImpl;
import com.tallavik.cux.databinding.ProfileActivityBindingLandImpl;
import com.tallavik.cux.databinding.ProfileHeaderBinding;
import com.tallavik.cux.databinding.ProfileNavHeaderBinding;
import com.tallavik.cux.databinding.ViewProfileBinding;
import com.tallavik.cux.databinding.ViewProfileEmailBinding;
import com.tallavik.cux.databinding.ViewProfileFooterBinding;
import com.tallavik.cux.widgets.navdrawer.NavItemBinding;

import tv.zalvetra.databinding.DialogLogoutBinding;

/**
 * Stateless lookup class whose constructor does nothing, so every instance gives the same results
 * for the same arguments.
 */
@SuppressWarnings("unchecked")
class DataBinderMapper {
  final static int TARGET_MIN_SDK = 21;
  public DataBinderMapper() {
  }
  /**
   * Binds one view to the binding type chosen by layoutId. Most layouts hand off to that type's
   * static bind method with the given component. An id with no case falls through to return null
   * rather than throwing, so callers must check the result for null.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    switch(layoutId) {
      case  R.layout.cux_account_item:
        return AccountItemBinding.bind(view, bindingComponent);
      case  R.layout.cux_account_item_button:
        return AccountItemButtonBinding.bind(view, bindingComponent);
      case  R.layout.cux_account_item_header:
        return AccountItemHeaderBinding.bind(view, bindingComponent);
      case  R.layout.cux_account_item_long_text:
        return AccountItemLongBinding.bind(view, bindingComponent);
      case  R.layout.cux_account_item_spacer:
        return AccountItemSpacerBinding.bind(view, bindingComponent);
      case  R.layout.cux_account_item_subtitle:
        return AccountItemSubtitleBinding.bind(view, bindingComponent);
      case  R.layout.cux_activity_account:
        return AccountActivityBinding.bind(view, bindingComponent);
      // This layout has a portrait and a landscape file under one resource id, so the id alone
      // cannot pick a class and the view's tag decides. A view with no tag fails with
      // RuntimeException. A non-null tag that matches neither string fails with
      // IllegalArgumentException; for example, another layout's tag such as
      // "layout/cux_activity_profile_0" arriving here.
      case  R.layout.cux_activity_create_razer_id: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
          // Both checks are exact matches against two distinct strings, so swapping their order
          // would not change which class is built.
          if ("layout-land/cux_activity_create_razer_id_0".equals(tag)) {
            return new CuxActivityCreateRazerIdBindingLandImpl(bindingComponent, view);
          }
          if ("layout/cux_activity_create_razer_id_0".equals(tag)) {
            return new CuxActivityCreateRazerIdBindingImpl(bindingComponent, view);
          }
            throw new IllegalArgumentException("The tag for cux_activity_create_razer_id is invalid. Received: " + tag);
      }
      // Same tag-based choice as the case above: the landscape tag gives the land implementation,
      // the portrait tag gives the default one, and any other tag throws.
      case  R.layout.cux_activity_profile: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
          if ("layout-land/cux_activity_profile_0".equals(tag)) {
            return new ProfileActivityBindingLandImpl(bindingComponent, view);
          }
          if ("layout/cux_activity_profile_0".equals(tag)) {
            return new ProfileActivityBindingImpl(bindingComponent, view);
          }
            throw new IllegalArgumentException("The tag for cux_activity_profile is invalid. Received: " + tag);
      }
      case  R.layout.cux_dialog_logout:
        return DialogLogoutBinding.bind(view, bindingComponent);
      case  R.layout.cux_nav_drawer_view:
        return NavDrawerViewBinding.bind(view, bindingComponent);
      case  R.layout.cux_nav_item:
        return NavItemBinding.bind(view, bindingComponent);
      case  R.layout.cux_password_single_rule:
        return PasswordRuleBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_header:
        return ProfileHeaderBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_nav_header:
        return ProfileNavHeaderBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_nav_item:
        return ProfileNavItemBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_nav_item_header:
        return ProfileNavItemHeaderBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_nav_item_left_small_icon:
        return ProfileNavItemLeftIconBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_nav_item_razer_id_website:
        return ProfileNavItemRazerIdWebsiteBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_nav_item_right_icon:
        return ProfileNavItemRightIconBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_nav_item_signout:
        return ProfileNavItemSignoutBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_nav_item_spacer:
        return ProfileNavItemSpacerBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_nav_item_subtitle:
        return ProfileNavItemSubtitleBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_nav_item_subtitle_right_text:
        return ProfileNavItemSubtitleRightTextBinding.bind(view, bindingComponent);
      case  R.layout.cux_profile_nav_item_switch:
        return ProfileNavItemSwitchBinding.bind(view, bindingComponent);
      case  R.layout.cux_view_profile:
        return ViewProfileBinding.bind(view, bindingComponent);
      case  R.layout.cux_view_profile_email:
        return ViewProfileEmailBinding.bind(view, bindingComponent);
      case  R.layout.cux_view_profile_footer:
        return ViewProfileFooterBinding.bind(view, bindingComponent);
    }
    return null;
  }
  /**
   * Overload for a binding whose layout has several root views. The switch has no cases, so every
   * layout id, listed elsewhere or not, returns null.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    switch(layoutId) {
    }
    return null;
  }
  /**
   * Reverses the tag on a layout's root view into its resource id. A null or unrecognized tag
   * returns 0, so callers can read 0 as "not a bound layout".
   */
  int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Switching on the hash narrows the tag to at most one case. The equals check inside each case
    // then confirms the match, because a different string can share the same hash. If the hash
    // matches but the text does not, the case breaks out and the method ends at return 0.
    final int code = tag.hashCode();
    switch(code) {
      case -1761624059: {
        if(tag.equals("layout/cux_account_item_subtitle_0")) {
          return R.layout.cux_account_item_subtitle;
        }
        break;
      }
      case -1601970055: {
        if(tag.equals("layout/cux_profile_nav_item_spacer_0")) {
          return R.layout.cux_profile_nav_item_spacer;
        }
        break;
      }
      // Landscape tag of the profile activity layout. The portrait tag
      // "layout/cux_activity_profile_0", in a later case, returns this same id, so the orientation
      // is lost here and getDataBinder has to read the tag again.
      case -1519749884: {
        if(tag.equals("layout-land/cux_activity_profile_0")) {
          return R.layout.cux_activity_profile;
        }
        break;
      }
      case -1317710818: {
        if(tag.equals("layout/cux_view_profile_0")) {
          return R.layout.cux_view_profile;
        }
        break;
      }
      case -1310212674: {
        // Example of the usual one-to-one case: the tag "layout/cux_nav_item_0" gives
        // R.layout.cux_nav_item, which getDataBinder then binds through NavItemBinding.bind.
        if(tag.equals("layout/cux_nav_item_0")) {
          return R.layout.cux_nav_item;
        }
        break;
      }
      case -1286974748: {
        if(tag.equals("layout/cux_activity_create_razer_id_0")) {
          return R.layout.cux_activity_create_razer_id;
        }
        break;
      }
      case -1159222581: {
        if(tag.equals("layout/cux_profile_nav_item_razer_id_website_0")) {
          return R.layout.cux_profile_nav_item_razer_id_website;
        }
        break;
      }
      case -997735671: {
        if(tag.equals("layout/cux_profile_nav_item_right_icon_0")) {
          return R.layout.cux_profile_nav_item_right_icon;
        }
        break;
      }
      case -653834994: {
        if(tag.equals("layout/cux_profile_nav_header_0")) {
          return R.layout.cux_profile_nav_header;
        }
        break;
      }
      case -469729638: {
        if(tag.equals("layout/cux_profile_nav_item_header_0")) {
          return R.layout.cux_profile_nav_item_header;
        }
        break;
      }
      case -386257602: {
        if(tag.equals("layout/cux_profile_nav_item_left_small_icon_0")) {
          return R.layout.cux_profile_nav_item_left_small_icon;
        }
        break;
      }
      case -376880186: {
        if(tag.equals("layout/cux_profile_nav_item_signout_0")) {
          return R.layout.cux_profile_nav_item_signout;
        }
        break;
      }
      case -270919660: {
        if(tag.equals("layout/cux_profile_nav_item_0")) {
          return R.layout.cux_profile_nav_item;
        }
        break;
      }
      case -81572327: {
        if(tag.equals("layout/cux_account_item_spacer_0")) {
          return R.layout.cux_account_item_spacer;
        }
        break;
      }
      case 409773573: {
        if(tag.equals("layout/cux_account_item_long_text_0")) {
          return R.layout.cux_account_item_long_text;
        }
        break;
      }
      case 521035724: {
        if(tag.equals("layout/cux_profile_nav_item_subtitle_right_text_0")) {
          return R.layout.cux_profile_nav_item_subtitle_right_text;
        }
        break;
      }
      case 560252289: {
        if(tag.equals("layout/cux_profile_nav_item_switch_0")) {
          return R.layout.cux_profile_nav_item_switch;
        }
        break;
      }
      case 893222698: {
        if(tag.equals("layout/cux_nav_drawer_view_0")) {
          return R.layout.cux_nav_drawer_view;
        }
        break;
      }
      case 965000820: {
        if(tag.equals("layout/cux_account_item_0")) {
          return R.layout.cux_account_item;
        }
        break;
      }
      case 996704114: {
        if(tag.equals("layout/cux_profile_header_0")) {
          return R.layout.cux_profile_header;
        }
        break;
      }
      case 1040629900: {
        if(tag.equals("layout/cux_activity_account_0")) {
          return R.layout.cux_activity_account;
        }
        break;
      }
      case 1050668090: {
        if(tag.equals("layout/cux_account_item_header_0")) {
          return R.layout.cux_account_item_header;
        }
        break;
      }
      case 1057921951: {
        if(tag.equals("layout/cux_account_item_button_0")) {
          return R.layout.cux_account_item_button;
        }
        break;
      }
      case 1565969118: {
        if(tag.equals("layout/cux_view_profile_footer_0")) {
          return R.layout.cux_view_profile_footer;
        }
        break;
      }
      case 1707031264: {
        // Landscape counterpart of a portrait tag matched in an earlier case. Both return the same
        // layout id, so only the tag, read again in getDataBinder, tells the two files apart.
        if(tag.equals("layout-land/cux_activity_create_razer_id_0")) {
          return R.layout.cux_activity_create_razer_id;
        }
        break;
      }
      case 1720007269: {
        if(tag.equals("layout/cux_profile_nav_item_subtitle_0")) {
          return R.layout.cux_profile_nav_item_subtitle;
        }
        break;
      }
      case 1862258952: {
        if(tag.equals("layout/cux_activity_profile_0")) {
          return R.layout.cux_activity_profile;
        }
        break;
      }
      case 1962423668: {
        if(tag.equals("layout/cux_dialog_logout_0")) {
          return R.layout.cux_dialog_logout;
        }
        break;
      }
      case 2001996219: {
        if(tag.equals("layout/cux_view_profile_email_0")) {
          return R.layout.cux_view_profile_email;
        }
        break;
      }
      case 2072865022: {
        if(tag.equals("layout/cux_password_single_rule_0")) {
          return R.layout.cux_password_single_rule;
        }
        break;
      }
    }
    // Reached by any non-null tag that matches no case, including a tag whose hash hits a case but
    // whose text differs.
    return 0;
  }
  /**
   * Turns an integer property id into its name by indexing the static table. Ids outside 0 to
   * length minus one return null instead of throwing. With the twelve entries shown, 0 gives
   * "_all", 10 gives "user", 11 gives "yesText", and 12 or -1 give null.
   */
  String convertBrIdToString(int localId) {
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
          return InnerBrLookup.sKeys[localId];
    }
    return null;
  }

  ;
  /**
   * Keeps the id-to-name table in its own nested class. An entry's position is its id, so
   * inserting or reordering names changes what every later id resolves to in convertBrIdToString.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
        "_all"
            ,"actions"
            ,"adapter"
            ,"data"
            ,"isVisible"
            ,"message"
            ,"nav"
            ,"noText"
            ,"testString"
            ,"title"
            ,"user"
            ,"yesText"};
  }

}
