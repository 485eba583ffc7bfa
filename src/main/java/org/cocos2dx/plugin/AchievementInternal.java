/*
 * Wraps a Play Games achievement and keeps a local, monotonic step count so that incremental and
 * standard achievements share the same progress logic. A standard achievement is treated as having
 * one total step, with 1 current step if it is unlocked and 0 if not. unlock and setSteps change
 * only the local counters and then recompute the completed flag; the wrapped Achievement object is
 * never modified.
 */
package org.cocos2dx.plugin;

import com.google.android.gms.games.achievement.Achievement;

public class AchievementInternal {
    public Achievement achievement;
    private boolean _isIncremental;
    private boolean _completed;
    private int _currentSteps;

    public AchievementInternal(Achievement achievement) {
        this.achievement = achievement;
        _isIncremental = achievement.getType() == Achievement.TYPE_INCREMENTAL;
        if (_isIncremental) {
            _currentSteps = achievement.getCurrentSteps();
        } else {
            _currentSteps = achievement.getState() == Achievement.STATE_UNLOCKED ? 1 : 0;
        }
        updateCompleted();
    }

    public String getAchievementId() {
        return achievement.getAchievementId();
    }

    public String getName() {
        return achievement.getName();
    }

    public String getDescription() {
        return achievement.getDescription();
    }

    public long getXpValue() {
        return achievement.getXpValue();
    }

    public int getTotalSteps() {
        // Standard achievements report 1 here, which makes unlock set the count to 1 and mark them
        // completed.
        return _isIncremental ? achievement.getTotalSteps() : 1;
    }

    public boolean getCompleted() {
        return _completed;
    }

    public int getCurrentSteps() {
        return _currentSteps;
    }

    public void unlock() {
        _currentSteps = getTotalSteps();
        updateCompleted();
    }

    public void setSteps(int currentSteps) {
        // Progress never moves backward. For example, with 3 current steps, setSteps(2) or
        // setSteps(3) changes nothing, while setSteps(5) out of 5 total raises the count and marks
        // the achievement completed.
        if (currentSteps <= _currentSteps) {
            return;
        }
        _currentSteps = currentSteps;
        updateCompleted();
    }

    private void updateCompleted() {
        _completed = _currentSteps >= getTotalSteps();
    }
}
