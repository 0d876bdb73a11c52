/*
 * Shows a one-time alert on devices of selected brands asking the user to allow the app to start
 * automatically, then opens that brand's settings screen through an explicit component intent.
 * getAutoStartPermission picks a per-brand method from the lowercased build brand. Each brand
 * method returns early when the saved flag is already set, checks that the brand's settings
 * package is installed, and only then shows the alert. The positive button saves the flag, tries
 * one or more package and activity pairs in order until one launches, then calls the stored
 * listener and dismisses the dialog. The flag in shared preferences is the only state that
 * outlives a helper instance.
 */
package app.dorderel.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import java.util.List;
import java.util.Locale;

import app.dorderel.R;
import app.dorderel.data.DorderelSharedPrefs;

/**
 * Each instance keeps a context used for the dialog, intents and package lookups, a preferences
 * wrapper, and the listener passed to the latest getAutoStartPermission call.
 */
public class AutoStartHelper {

    private Context fContext;
    private DorderelSharedPrefs fPrefs;


    /**
     * Constructor
     */
    private AutoStartHelper(Context aContext) {
        fContext = aContext;
        // The preferences hold the once-only flag, so a fresh helper from getInstance still sees a
        // choice made through an earlier helper.
        fPrefs = new DorderelSharedPrefs(aContext);
    }

    /**
     * Create object
     */
    public static  AutoStartHelper getInstance(Context aContext) {
        // Returns a new helper on every call rather than a shared one; only the preferences flag
        // carries over between calls.
        return new AutoStartHelper(aContext);
    }

    /**
     * Assigned by getAutoStartPermission and read later from the button lambdas, so it must be set
     * before any alert is shown. It is always invoked with a null view, so a listener must not
     * rely on its argument.
     */
    private View.OnClickListener fOnDialogClickListener;


    /**
     * Launch enable auto start procedure
     */
    public void getAutoStartPermission(View.OnClickListener aOnDialogClickListener) {
        //save listener
        fOnDialogClickListener = aOnDialogClickListener;

        // Lowercasing with Locale.ROOT keeps the match independent of the device language, so a
        // brand reported in capitals still matches its lowercase label. Case labels need
        // compile-time constants, so the BRAND_ fields must stay final with literal values. A
        // brand not listed here gets no alert and no listener call, and so does a listed brand
        // whose settings package is missing.
        switch (Build.BRAND.toLowerCase(Locale.ROOT)) {
            case BRAND_XIAOMI:
                autoStartXiaomi();
                break;
            case BRAND_LETV:
                autoStartLetv();
                break;
            case BRAND_HUAWEI:
                autoStartHuawei();
                break;
            case BRAND_OPPO:
                autoStartOppo();
                break;
            case BRAND_VIVO:
                autoStartVivo();
                break;
            case BRAND_ASUS:
                autoStartAsus();
                break;
            case BRAND_NOKIA:
                autoStartNokia();
                break;
            case BRAND_HONOR:
                autoStartHonor();
                break;
        }

    }

    private void writeAutoStartToPreferences() {
        // Stores true under the once-only key; nothing in this class writes false, so once set the
        // alert is skipped on every later call using this preferences store.
        fPrefs.writeBoolean(PREF_KEY_APP_AUTO_START, true);
    }


    private boolean readAutoStartFromPreferences() {
        // Defaults to false, so a first run shows the alert. When the flag is set, the listener
        // fires right away, letting the caller continue as if the dialog had been answered.
        boolean autoStart =  fPrefs.readBoolean(PREF_KEY_APP_AUTO_START, false);
        if (autoStart) {
            if (fOnDialogClickListener!=null) fOnDialogClickListener.onClick(null);
        }
        return autoStart;
    }

    // show a custom alert
    private void showAlert(DialogInterface.OnClickListener aPositiveListener) {
        // The dialog has only a positive button; closing it any other way neither saves the flag
        // nor calls the listener, so the alert appears again on the next call.
        AlertDialog.Builder alert = new AlertDialog.Builder(fContext, R.style.DorderelAlertDialogTheme);
        alert
                .setTitle("Allow AutoStart")
                .setMessage("Dorderel is set up to reschedule reminders when the device restarts.\n" +
                        "Sometimes phone's strict battery saving policies prevent this.\n" +
                        "To avoid any problems please manually enable Auto-Start for Dorderel.\n\n" +
                        "This message is only shown once.")
                .setPositiveButton("ALLOW", aPositiveListener);
        AlertDialog dialog = alert.create();
        // The text is styled after show() because the dialog creates its content views at that
        // point; looking up the message view before showing would find nothing.
        dialog.show();
        Typeface font = ResourcesCompat.getFont(fContext, R.font.ubuntu_light);
        TextView messageText = dialog.getWindow().findViewById(android.R.id.message);
        // Guards against a dialog layout without the standard message view, in which case the
        // default text style is kept.
        if (messageText!=null) {
            messageText.setTypeface(font);
            // The size is in scaled pixels, the TextView default unit.
            messageText.setTextSize(15);
            messageText.setTextColor(fContext.getColor(R.color.colorTextLight));
        }
    }


    //-----------------------------------------ASUS

    private final String BRAND_ASUS = "asus";

    private String PACKAGE_ASUS_MAIN = "com.asus.mobilemanager";
    private String PACKAGE_ASUS_COMPONENT = "com.asus.mobilemanager.powersaver.PowerSaverSettings";

    /**
     * Enable auto start for ASUS devices
     */
    private void autoStartAsus() {
        // skip if already done
        if (readAutoStartFromPreferences()) return;

        // The alert is offered only when the settings package appears among the installed
        // applications.
        if (isPackageExists(PACKAGE_ASUS_MAIN)) {
            showAlert((dialogInterface, i) -> {
                try {
                    // The flag is saved before the launch attempt, so a launch that throws still
                    // counts as done and the alert is not shown again.
                    writeAutoStartToPreferences();
                    startIntent(PACKAGE_ASUS_MAIN, PACKAGE_ASUS_COMPONENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the launch worked, since any launch exception is caught
                // above, so the caller always continues after the button press.
                if (fOnDialogClickListener!=null) fOnDialogClickListener.onClick(null);
                dialogInterface.dismiss();
            });
        }
    }


    //-----------------------------------------XIAOMI

    private final String BRAND_XIAOMI = "xiaomi";

    private String PACKAGE_XIAOMI_MAIN = "com.miui.securitycenter";
    private String PACKAGE_XIAOMI_COMPONENT = "com.miui.permcenter.autostart.AutoStartManagementActivity";

    /**
     * Enable auto start for Xiaomi devices
     */
    private void autoStartXiaomi() {
        // skip if already done
        if (readAutoStartFromPreferences()) return;

        if (isPackageExists(PACKAGE_XIAOMI_MAIN)) {
            showAlert((dialogInterface, i) -> {
                try {
                    writeAutoStartToPreferences();
                    startIntent(PACKAGE_XIAOMI_MAIN, PACKAGE_XIAOMI_COMPONENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fOnDialogClickListener!=null) fOnDialogClickListener.onClick(null);
                dialogInterface.dismiss();
            });
        }
    }


    //-----------------------------------------LETV

    private final String BRAND_LETV = "letv";

    private String PACKAGE_LETV_MAIN = "com.letv.android.letvsafe";
    private String PACKAGE_LETV_COMPONENT = "com.letv.android.letvsafe.AutobootManageActivity";

    /**
     * Enable auto start for Letv devices
     */
    private void autoStartLetv() {
        // skip if already done
        if (readAutoStartFromPreferences()) return;

        if (isPackageExists(PACKAGE_LETV_MAIN)) {
            showAlert((dialogInterface, i) -> {
                try {
                    writeAutoStartToPreferences();
                    startIntent(PACKAGE_LETV_MAIN, PACKAGE_LETV_COMPONENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fOnDialogClickListener!=null) fOnDialogClickListener.onClick(null);
                dialogInterface.dismiss();
            });
        }
    }


    //-----------------------------------------HONOR

    private final String BRAND_HONOR = "honor";

    /**
     * Same package and first activity as the PACKAGE_HUAWEI_ fields, but this branch tries only
     * that one activity and has no fallbacks.
     */
    private String PACKAGE_HONOR_MAIN = "com.huawei.systemmanager";
    private String PACKAGE_HONOR_COMPONENT = "com.huawei.systemmanager.optimize.process.ProtectActivity";

    /**
     * Enable auto start for Honor devices
     */
    private void autoStartHonor() {
        // skip if already done
        if (readAutoStartFromPreferences()) return;

        if (isPackageExists(PACKAGE_HONOR_MAIN)) {
            showAlert((dialogInterface, i) -> {
                try {
                    writeAutoStartToPreferences();
                    startIntent(PACKAGE_HONOR_MAIN, PACKAGE_HONOR_COMPONENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fOnDialogClickListener!=null) fOnDialogClickListener.onClick(null);
                dialogInterface.dismiss();
            });
        }
    }


    //-----------------------------------------HUAWEI

    private final String BRAND_HUAWEI = "huawei";

    private String PACKAGE_HUAWEI_MAIN = "com.huawei.systemmanager";
    private String PACKAGE_HUAWEI_COMPONENT = "com.huawei.systemmanager.optimize.process.ProtectActivity";
    private String PACKAGE_HUAWEI_COMPONENT_FALLBACK = "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity";
    private String PACKAGE_HUAWEI_COMPONENT_FALLBACK_A = "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity";

    /**
     * Enable auto start for Huawei devices
     */
    private void autoStartHuawei() {
        // skip if already done
        if (readAutoStartFromPreferences()) return;

        if (isPackageExists(PACKAGE_HUAWEI_MAIN)) {
            showAlert((dialogInterface, i) -> {
                try {
                    writeAutoStartToPreferences();
                    // Up to three activities in the same package are tried in order, each only
                    // after the previous launch threw. The flag write repeats on each attempt,
                    // which is harmless since it always stores true. If all three fail, the traces
                    // are printed and the listener still runs.
                    startIntent(PACKAGE_HUAWEI_MAIN, PACKAGE_HUAWEI_COMPONENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        writeAutoStartToPreferences();
                        startIntent(PACKAGE_HUAWEI_MAIN, PACKAGE_HUAWEI_COMPONENT_FALLBACK);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        try {
                            writeAutoStartToPreferences();
                            startIntent(PACKAGE_HUAWEI_MAIN, PACKAGE_HUAWEI_COMPONENT_FALLBACK_A);
                        } catch (Exception exx) {
                            exx.printStackTrace();
                        }
                    }
                }
                if (fOnDialogClickListener!=null) fOnDialogClickListener.onClick(null);
                dialogInterface.dismiss();
            });
        }
    }


    //-----------------------------------------OPPO

    private final String BRAND_OPPO = "oppo";

    private String PACKAGE_OPPO_MAIN = "com.coloros.safecenter";
    private String PACKAGE_OPPO_FALLBACK = "com.oppo.safe";
    private String PACKAGE_OPPO_COMPONENT = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
    private String PACKAGE_OPPO_COMPONENT_FALLBACK = "com.oppo.safe.permission.startup.StartupAppListActivity";
    private String PACKAGE_OPPO_COMPONENT_FALLBACK_A = "com.coloros.safecenter.startupapp.StartupAppListActivity";

    /**
     * Enable auto start for Oppo devices
     */
    private void autoStartOppo() {
        // skip if already done
        if (readAutoStartFromPreferences()) return;


        // Either package being installed is enough, but the first attempt always targets
        // PACKAGE_OPPO_MAIN; if only the fallback package exists, that attempt throws and the
        // second attempt targets the installed package.
        if (isPackageExists(PACKAGE_OPPO_MAIN) || isPackageExists(PACKAGE_OPPO_FALLBACK)) {
            showAlert((dialogInterface, i) -> {
                try {
                    writeAutoStartToPreferences();
                    // Order of attempts: the main package's startup list, then the fallback
                    // package's activity, then another activity inside the main package.
                    startIntent(PACKAGE_OPPO_MAIN, PACKAGE_OPPO_COMPONENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        writeAutoStartToPreferences();
                        startIntent(PACKAGE_OPPO_FALLBACK, PACKAGE_OPPO_COMPONENT_FALLBACK);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        try {
                            writeAutoStartToPreferences();
                            startIntent(PACKAGE_OPPO_MAIN, PACKAGE_OPPO_COMPONENT_FALLBACK_A);
                        } catch (Exception exx) {
                            exx.printStackTrace();
                        }
                    }
                }
                if (fOnDialogClickListener!=null) fOnDialogClickListener.onClick(null);
                dialogInterface.dismiss();
            });
        }
    }


    //-----------------------------------------VIVO

    private final String BRAND_VIVO = "vivo";

    private String PACKAGE_VIVO_MAIN = "com.iqoo.secure";
    private String PACKAGE_VIVO_FALLBACK = "com.vivo.permissionmanager";
    private String PACKAGE_VIVO_COMPONENT = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
    private String PACKAGE_VIVO_COMPONENT_FALLBACK = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
    private String PACKAGE_VIVO_COMPONENT_FALLBACK_A = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";

    /**
     * Enable auto start for Vivo devices
     */
    private void autoStartVivo() {
        // skip if already done
        if (readAutoStartFromPreferences()) return;

        // Same shape as the OPPO branch: the first and third attempts use PACKAGE_VIVO_MAIN, the
        // second uses PACKAGE_VIVO_FALLBACK, so a device with only the fallback package is reached
        // on the second try.
        if (isPackageExists(PACKAGE_VIVO_MAIN) || isPackageExists(PACKAGE_VIVO_FALLBACK)) {
            showAlert((dialogInterface, i) -> {
                try {
                    writeAutoStartToPreferences();
                    startIntent(PACKAGE_VIVO_MAIN, PACKAGE_VIVO_COMPONENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        writeAutoStartToPreferences();
                        startIntent(PACKAGE_VIVO_FALLBACK, PACKAGE_VIVO_COMPONENT_FALLBACK);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        try {
                            writeAutoStartToPreferences();
                            startIntent(PACKAGE_VIVO_MAIN, PACKAGE_VIVO_COMPONENT_FALLBACK_A);
                        } catch (Exception exx) {
                            exx.printStackTrace();
                        }
                    }
                }
                if (fOnDialogClickListener!=null) fOnDialogClickListener.onClick(null);
                dialogInterface.dismiss();
            });
        }
    }


    //-----------------------------------------NOKIA

    private final String BRAND_NOKIA = "nokia";

    private String PACKAGE_NOKIA_MAIN = "com.evenwell.powersaving.g3";
    private String PACKAGE_NOKIA_COMPONENT = "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity";

    /**
     * Enable auto start for Nokia devices
     */
    private void autoStartNokia() {
        // skip if already done
        if (readAutoStartFromPreferences()) return;


        // Single attempt with no fallback; a failed launch is only printed, and the flag stays
        // saved.
        if (isPackageExists(PACKAGE_NOKIA_MAIN)) {
            showAlert((dialogInterface, i) -> {
                try {
                    writeAutoStartToPreferences();
                    startIntent(PACKAGE_NOKIA_MAIN, PACKAGE_NOKIA_COMPONENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fOnDialogClickListener!=null) fOnDialogClickListener.onClick(null);
                dialogInterface.dismiss();
            });
        }
    }


    // UTILITIES
    /**
     * Try to launch the intent
     * @throws Exception if the activity cannot be started
     */
    private void startIntent(String commandPackage, String commandComponent) throws Exception {
        // An explicit component names the exact settings activity; if it is absent or cannot be
        // started, startActivity throws.
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(commandPackage, commandComponent));
            fContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing after printing is what drives the fallback chains in the brand methods;
            // swallowing the exception here would stop each chain after its first attempt.
            throw e;
        }
    }

    /**
     * Check if package exists in the device
     */
    private Boolean isPackageExists(String aPackageName) {
        PackageManager packageManager = fContext.getPackageManager();
        // Flags of 0 request the basic application list. The loop returns true on the first exact,
        // case-sensitive package name match, and false when nothing matches or the list is empty.
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            if (app.packageName.equals(aPackageName))
                return true;
        }
        return false;
    }


    // KEYS
    private final String PREF_KEY_APP_AUTO_START = "PREF_KEY_APP_AUTO_START";
}
