package lib.common.util.tools;

import android.content.Context;

public class UnitUtils {
    // Rounds to the nearest pixel, e.g. 12 dp at density 2.0 gives 24 px.
    public static int dp2px(Context context, float dp) {
        // The 0.5 makes the cast round, not truncate: 10.3 dp at density 1.5 is 15.45 px and gives
        // 15, and 10.4 dp gives 15.6 and then 16.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
