/* Stand-in for one driving route of Baidu's route search (none are found here). */
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {
}
