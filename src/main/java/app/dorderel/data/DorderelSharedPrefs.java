/*
 * Reads and writes typed settings by key in one private SharedPreferences file of the app. Each
 * call fetches the preferences again from the stored Context, and Android caches the instance per
 * file name. Every write opens its own editor and calls apply(), which updates memory at once and
 * saves to disk in the background, so a read right after a write sees the new value, but disk
 * errors are not reported.
 */
package app.dorderel.data;

import android.content.Context;
import android.content.SharedPreferences;

public class DorderelSharedPrefs
{
    /**
     * Every key read or written by this class lives in this one file.
     */
    private String fDorderelPreferences = "preferences:Dorderel";
    private Context fContext;

    public DorderelSharedPrefs(Context fContext)
    {
        this.fContext = fContext;
    }

    private SharedPreferences getDorderelSharedPreferences()
    {
        return fContext.getSharedPreferences(fDorderelPreferences, Context.MODE_PRIVATE);
    }

    /**
     * Returns the default when the key is missing; a key stored under another type makes the
     * SharedPreferences getter throw ClassCastException.
     */
    public boolean readBoolean(String aSettingId, boolean aDefaultValue)
    {
        return getDorderelSharedPreferences().getBoolean(aSettingId, aDefaultValue);
    }

    public void writeBoolean(String aSettingId, boolean aBooleanValue)
    {
        // One editor per call means two writes in a row are two separate apply() commits, not one
        // atomic change.
        SharedPreferences.Editor editor = getDorderelSharedPreferences().edit();
        editor.putBoolean(aSettingId, aBooleanValue);
        editor.apply();
    }

    public int readInt(String aSettingId, int aDefaultValue)
    {
        return getDorderelSharedPreferences().getInt(aSettingId, aDefaultValue);
    }

    public void writeInt(String aSettingId, int aIntValue)
    {
        SharedPreferences.Editor editor = getDorderelSharedPreferences().edit();
        editor.putInt(aSettingId, aIntValue);
        editor.apply();
    }

    public String readString(String aSettingId, String aDefaultValue)
    {
        return getDorderelSharedPreferences().getString(aSettingId, aDefaultValue);
    }

    public void writeString(String aSettingId, String aStringValue)
    {
        SharedPreferences.Editor editor = getDorderelSharedPreferences().edit();
        editor.putString(aSettingId, aStringValue);
        editor.apply();
    }

    public long readLong(String aSettingId, long aDefaultValue)
    {
        return getDorderelSharedPreferences().getLong(aSettingId, aDefaultValue);
    }

    public void writeLong(String aSettingId, long aLongValue)
    {
        SharedPreferences.Editor editor = getDorderelSharedPreferences().edit();
        editor.putLong(aSettingId, aLongValue);
        editor.apply();
    }
}
