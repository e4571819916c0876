/*
 * Reads a snapshot of client, policy, update and promotion settings from three SharedPreferences
 * files when it is built. The client guid is the only value it writes. If none is stored, it
 * generates a random UUID and commits it, so later instances read the same guid. Every other value
 * is final and falls back to a default when its key is absent. Values stored after construction
 * show up only in a new instance.
 */
package com.dormerex.services.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormerex.util.StringUtil;

import java.util.UUID;

/***
 * 
 * @ClassName: MoboConfigurationContext
 * @Description: This class helps developers to get information for promotion
 *               and application update. the information are clientGuid,
 *               policyId,policyVersion, record information and checking update
 *               time.
 * 
 ***/

public class MoboConfigurationContext {
    /**
     * Package-private handles to the main, update and promotion preference files. They are
     * assigned in the constructor, one per file.
     */
    SharedPreferences preferences;
    SharedPreferences updatePreferences;
    SharedPreferences promotePreferences;

    private String clientGuid;
    private final int policyId;
    private final int policyVersion;
    private final Boolean isNeedRecordClientInfo;
    private final long lastCheckUpdateTime;

    private final int updateId;
    private final int updateVersion;

    private final int promoteId;
    private final int promoteVersion;

    public MoboConfigurationContext( Context context ) {
        if (preferences == null)
            preferences = MoboPreferences.getPreferences( context );

        clientGuid = preferences.getString( MoboPreferences.KEY_CLIENT_GUID, null );

        // A null or empty stored guid is replaced once and written back with commit(), which
        // writes synchronously before construction continues.
        if (StringUtil.isNullOrEmpty( clientGuid )) {
            clientGuid = getDefaultGuid();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString( MoboPreferences.KEY_CLIENT_GUID, clientGuid );
            editor.commit();
        }
        // Missing keys give policyId 0, policyVersion 0, record flag false and last check time 0.
        policyId = preferences.getInt( MoboPreferences.KEY_POLICY_ID, 0 );
        policyVersion = preferences.getInt( MoboPreferences.KEY_POLICY_VERSION, 0 );
        isNeedRecordClientInfo = preferences.getBoolean( MoboPreferences.PARAMETER_RECORD_RESULT, false );
        lastCheckUpdateTime = preferences.getLong( MoboPreferences.LAST_CHECKUPDATE_TIME_KEY, 0 );

        if (updatePreferences == null)
            updatePreferences = MoboPreferences.getPreferences( context, MoboPreferences.UPDATE_PREF_FILE );
        // A missing update id reads as -1, whereas a missing promote id reads as 0.
        updateId = updatePreferences.getInt( MoboPreferences.PARAMETER_UPDATE_ID, -1 );
        updateVersion = updatePreferences.getInt( MoboPreferences.PARAMETER_UPDATE_VERSION, 0 );

        if (promotePreferences == null)
            promotePreferences = MoboPreferences.getPreferences( context, MoboPreferences.PROMOTE_PREF_FILE );
        promoteId = promotePreferences.getInt( MoboPreferences.PARAMETER_PROMOTE_ID, 0 );
        promoteVersion = promotePreferences.getInt( MoboPreferences.PARAMETER_PROMOTE_VERSION, 0 );
    }

    /**
     * Returns a new random UUID string, for example 36 characters in 8-4-4-4-12 hex groups.
     */
    private String getDefaultGuid() {
        UUID uuid = UUID.randomUUID();
        String guid = uuid.toString();

        return guid;
    }

    /**
     * @return the clientGuid
     */
    public String getClientGuid() {
        return clientGuid;

    }

    /**
     * @return the policyVersion
     */
    public int getPolicyVersion() {
        return policyVersion;
    }

    /**
     * @return the policyId
     */
    public int getPolicyId() {
        return policyId;
    }

    /**
     * @return "0" if client info is to be recorded, otherwise "1"
     */
    public String getRecordInfo() {
        // The mapping is inverted from the flag. A stored true gives "0", while false or an absent
        // key gives "1".
        String result = "1";
        if (isNeedRecordClientInfo)
            result = "0";
        return result;
    }

    /**
     * @return the lastUpdateCheckTime
     */
    public long getLastUpdateCheckTime() {
        // Reads 0 when no check time has ever been stored.
        return lastCheckUpdateTime;
    }

    /**
     * @return the updateVersion
     */
    public int getUpdateVersion() {
        return updateVersion;
    }

    /**
     * @return the updateId
     */
    public int getUpdateId() {
        return updateId;
    }

    /**
     * @return the promoteVersion
     */
    public int getPromoteVersion() {
        return promoteVersion;
    }

    /**
     * @return the promoteId
     */
    public int getPromoteId() {
        return promoteId;
    }
}
