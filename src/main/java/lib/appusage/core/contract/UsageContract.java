package lib.appusage.core.contract;

import java.util.List;

/**
 * Loads the usage of the given packages for a period, by its position in R.array.duration.
 */
public interface UsageContract {
    /**
     * AppFinder uses type as an index into its four periods.
     */
    void load(int type, List<String> packageNames);
}
