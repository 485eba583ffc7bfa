// Stand-in for Google Play Games' Achievement: one achievement as the game server gives it. It holds
// its own data, so freeze, which copies an achievement out of its buffer, gives it back as it is.
package com.google.android.gms.games.achievement;

public final class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final String name;
    private final String description;
    private final long xpValue;
    private final int type;
    private final int totalSteps;
    private final int currentSteps;
    private final int state;

    Achievement(String achievementId, String name, String description, long xpValue, int type,
            int totalSteps, int currentSteps, int state) {
        this.achievementId = achievementId;
        this.name = name;
        this.description = description;
        this.xpValue = xpValue;
        this.type = type;
        this.totalSteps = totalSteps;
        this.currentSteps = currentSteps;
        this.state = state;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getXpValue() {
        return xpValue;
    }

    public int getType() {
        return type;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getState() {
        return state;
    }

    public Achievement freeze() {
        return this;
    }
}
