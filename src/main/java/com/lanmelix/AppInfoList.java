package com.lanmelix;

import java.util.ArrayList;

/**
 * A plain list of application changes.
 */
final class AppInfoList extends ArrayList<AppInfoDiff> {
}
