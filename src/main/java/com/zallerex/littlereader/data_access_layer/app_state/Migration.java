/*
 * Brings stored user settings up to MigrationVersion.CURRENT by running version steps in a fixed
 * order, from 1.1 through 1.4. A step runs only when the version reached so far is below its
 * target; it changes and saves one setting, then records the target through
 * AppState.setMigrationVersion so a later run starts from there. A failing step is logged and
 * marks the MigrationResult as ERROR, but later steps still run. The MigrationResult doubles as an
 * IFlurryEntry, whose event name and parameters describe the path taken and, on error, the last
 * step started.
 */
package com.zallerex.littlereader.data_access_layer.app_state;

import android.util.Log;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.EPresentationFramesTransitionEffect;
import com.zallerex.littlereader.help_classes.IFlurryEntry;
import com.zallerex.littlereader.help_classes.SettingsHelper;

import java.util.HashMap;
import java.util.Map;

public class Migration
{
    public MigrationResult execute(MigrationVersion currentVersion) {
        // The reported path always ends at CURRENT, whichever steps succeed.
        final MigrationResult result = new MigrationResult(currentVersion, MigrationVersion.CURRENT);
        MigrationVersion version = currentVersion;

        MigrationVersion target = new MigrationVersion(1, 1);
        // Traced from {1.0}, each check passes in turn and each success moves version to the
        // target, so the steps record {1.1}, {1.2}, {1.3}, {1.4}. From {1.2}, only the last two
        // steps run.
        if (version.less(target))
        {
            try
            {
                result.setStep(version, target);

                // Only a stored effect equal to the None value is replaced with Swipe; any other
                // choice is kept.
                if (SettingsHelper.getSettingsUser().getTransitionEffect() == EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectNone.value)
                {
                    SettingsHelper.getSettingsUser().setTransitionEffect(EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectSwipe.value);
                    SettingsHelper.getSettingsUser().save();
                }

                AppState.setMigrationVersion(target);
                version = target;
            }
            catch (Exception e)
            {
                // On failure version is not advanced, so the next step starts from the same
                // version and its step label shows it, for example {1.0} -> {1.2}.
                result.setResult(IMigrationContext.EMigrationResult.ERROR);
                Log.e("Migration", "version.Major == 1 && version.Minor == 0", e);
            }
        }

        target = new MigrationVersion(1, 2);
        if (version.less(target))
        {
            try
            {
                result.setStep(version, target);

                // Only a stored multiplier of exactly 50 becomes 350; other values are left alone.
                if (SettingsHelper.getSettingsUser().getTransitionSpeedMultiplier() == 50)
                {
                    SettingsHelper.getSettingsUser().setTransitionSpeedMultiplier(350);
                    SettingsHelper.getSettingsUser().save();
                }

                AppState.setMigrationVersion(target);
                version = target;
            }
            catch (Exception e)
            {
                result.setResult(IMigrationContext.EMigrationResult.ERROR);
                Log.e("Migration", "version.Major == 1 && version.Minor == 1", e);
            }
        }

        target = new MigrationVersion(1, 3);
        if (version.less(target))
        {
            try
            {
                result.setStep(version, target);
                // Unlike the earlier steps, this one always writes and saves: a hidden playback
                // pointer becomes ALWAYSOFF and anything else becomes DEFAULT.
                final Common.EPointerSettingsType newVal = (SettingsHelper.getSettingsUser().isPlaybackPointerHide()) ? Common.EPointerSettingsType.ALWAYSOFF : Common.EPointerSettingsType.DEFAULT;
                SettingsHelper.getSettingsUser().setPointerSetting(newVal.value);
                SettingsHelper.getSettingsUser().save();

                AppState.setMigrationVersion(target);
                version = target;
            }
            catch (Exception e)
            {
                result.setResult(IMigrationContext.EMigrationResult.ERROR);
                Log.e("Migration", "version.Major == 1 && version.Minor == 2", e);
            }
        }

        target = new MigrationVersion(1, 4);
        if (version.less(target)) {
            try
            {
                result.setStep(version, target);

                // Like the earlier steps, this change is saved before the version is recorded.
                if (SettingsHelper.getSettingsUser().isNotShowTapToContinue()) {
                    SettingsHelper.getSettingsUser().setNotShowTapToContinue(false);
                    SettingsHelper.getSettingsUser().save();
                }

                // This is the last step, so version is not reassigned after it.
                AppState.setMigrationVersion(target);
            }
            catch (Exception e)
            {
                result.setResult(IMigrationContext.EMigrationResult.ERROR);
                Log.e("Migration", "version.Major == 1 && version.Minor == 3", e);
            }
        }

        return result;
    }

    public static class MigrationResult implements IFlurryEntry {
        private final MigrationVersion _versionFrom;
        private final MigrationVersion _versionTo;
        
        public MigrationResult(MigrationVersion versionFrom, MigrationVersion versionTo) {
            _versionFrom = versionFrom;
            _versionTo = versionTo;
        }
        
        /**
         * Starts as NORMAL and changes only through setResult.
         */
        private IMigrationContext.EMigrationResult _result = IMigrationContext.EMigrationResult.NORMAL;

        public IMigrationContext.EMigrationResult getResult() {
            return _result;
        }

        public void setResult(IMigrationContext.EMigrationResult result) {
            _result = result;
        }

        private String _step = "";

        @Override
        public String getEventName() {
            // These event names and the parameter keys below are what consumers of IFlurryEntry
            // receive, so changing them changes the recorded data.
            return _result == IMigrationContext.EMigrationResult.NORMAL ? "Migration Successful" : "Migration Unsuccessful";
        }

        @Override
        public Map<String, String> getParameters() {
            final Map<String, String> result = new HashMap<String, String>();
            result.put("MigratePath", formatPath(_versionFrom, _versionTo));
            // MigrateStep is added only on failure and holds the most recently started step, which
            // may be later than the step that failed.
            if (getResult() != IMigrationContext.EMigrationResult.NORMAL)
                result.put("MigrateStep", _step);

            return result;
        }

        public void setStep(MigrationVersion from, MigrationVersion to) {
            _step = formatPath(from, to);
        }

        private String formatPath(MigrationVersion from, MigrationVersion to) {
            // Uses MigrationVersion.toString, giving for example "{1.2} -> {1.4}".
            return String.format("%s -> %s", from.toString(), to.toString());
        }
    }

}
