/*
 * Records an overall status code together with per-platform result codes. Callers merge platform
 * codes in with addPlatformCodes and read them back one at a time with getCode, where a missing
 * platform yields a sentinel. toString lists the status and every platform entry.
 */
package com.umeng.socialize.share;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PlatformStatus
{

    public PlatformStatus(int code)
    {
        // Delegates with an empty string.
        this(code, "");
    }

    public PlatformStatus(int code, String str)
    {
        status = code;
        platformCodes = new HashMap<SharePlatform, Integer>();
        shareCodes = new HashMap<String, Integer>();
    }

    public final int getStatus()
    {
        return status;
    }

    /**
     * containsKey is checked first so that an absent platform is told apart from a recorded code
     * before the Integer is unboxed.
     */
    public final int getCode(SharePlatform sharePlatform)
    {
        int code;
        
        // -102 when no code is recorded for the platform
        if(platformCodes.containsKey(sharePlatform))
            code = platformCodes.get(sharePlatform);
        else
            code = -102;
        
        return code;
    }

    public final void setStatus(int code)
    {
        status = code;
    }

    /**
     * putAll overwrites any code already stored for the same platform.
     */
    public final void addPlatformCodes(Map<SharePlatform, Integer> platformMap)
    {
        platformCodes.putAll(platformMap);
    }

    public final void addShareCodes(Map<String, Integer> shareMap)
    {
        shareCodes.putAll(shareMap);
    }

    public final String toString()
    {
        // Output looks like "status=200{[P=5][Q=3]}" for two recorded platforms, listed in the
        // HashMap's iteration order, which is not stable.
        StringBuilder buffer = new StringBuilder((new StringBuilder("status=")).append(status).append("{").toString());
        
        if(platformCodes != null && platformCodes.keySet() != null)
        {
            SharePlatform sharePlatform;
            Integer integer;
                
            // The update clause runs after the body, so each entry is appended only once its
            // platform and code have been read.
            for(Iterator iterator = platformCodes.keySet().iterator(); iterator.hasNext(); buffer.append((new StringBuilder("[")).append(sharePlatform.toString()).append("=").append(integer).append("]").toString()))
            {
                sharePlatform = (SharePlatform)iterator.next();
                integer = platformCodes.get(sharePlatform);
            }
    
            buffer.append("}");
        }
        
        return buffer.toString();
    }

    private int status;
    private Map<SharePlatform, Integer> platformCodes; 
    private Map<String, Integer> shareCodes;
}
