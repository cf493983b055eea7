// Stand-in for the ad SDK's reward: never handed out, as no ad is ever shown.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
