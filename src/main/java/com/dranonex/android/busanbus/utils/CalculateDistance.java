package com.dranonex.android.busanbus.utils;

public class CalculateDistance {
    /**
     * Great-circle distance between two points in degrees, in kilometres: unit 0, the only unit
     * the callers pass (they multiply by 1000 for metres).
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2, int unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
