package utils;

import com.devspark.sidenavigation.SideNavigationItem;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The private conversations opened lately, oldest first.
 */
public class SideQueue {
    public static Queue<SideNavigationItem> recentConvos = new LinkedList<>();
}
