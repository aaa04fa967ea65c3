package com.prironix.commons.sys.utils;

/**
 * <p><b>Description:</b><br>
 * Helper class to query available memory
 * </p>
 */
public class MemoryUtil
{
    /** const to scale mb in bytes */
    public static final int MEGA_BYTES = 1024 * 1024;
    
    /**
     * Returns the total amount of memory in the Java virtual machine.
     * The value returned by this method may vary over time, depending on
     * the host environment.
     * 
     * @return the total amount of memory currently available for current and
     * future objects, measured in bytes
     */
    public static long getReservedMemory()
    {
        return Runtime.getRuntime().totalMemory();
    }
    
    /**
     * Returns the maximum amount of memory that the Java virtual machine will
     * attempt to use.  If there is no inherent limit then the value {@link
     * java.lang.Long#MAX_VALUE} will be returned.
     * 
     * @return the maximum amount of memory that the virtual machine will
     * attempt to use, measured in bytes
     */
    public static long getMaximumMemory()
    {
        return Runtime.getRuntime().maxMemory();
    }
    
    /**
     * Returns the total number of bytes (memory) still available to the virtual machine,
     * computed as the maximum memory minus the memory currently in use.
     * 
     * @return the total number of bytes available to the virtual machine
     */
    public static long getTotalFreeMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        // totalMemory minus freeMemory is the heap in use now; maxMemory minus that also counts
        // heap the VM can still grow into, not just what is reserved.
        long lUsedMemory = runtime.totalMemory() - runtime.freeMemory();
        return (runtime.maxMemory() - lUsedMemory);
    }
    
    /**
     * Returns whether the free memory is available (if this returns true) or not
     * 
     * @param lFreeBytes number of bytes to be checked
     * @return returns true if the requested number of bytes are available, false otherwise
     */
    public static boolean isTotalFreeMemoryAvailable(long lFreeBytes)
    {
        boolean bFreeMemoryAvailable = true;
        // The gc and one second sleep happen only when the first check fails, so a call can block
        // for about a second.
        if (MemoryUtil.getTotalFreeMemory() < lFreeBytes)
        {
            // request the VM to call the garbage collector
            Runtime.getRuntime().gc();
            
            try
            {
                // let go the other thread as typically the gc is run in a separate thread 
                // - wait a second to give it a chance to finish up
                Thread.sleep(1000);
                
                // recheck the free memory after gc, to be sure there is absolutely nothin more that can be saved
                bFreeMemoryAvailable = MemoryUtil.getTotalFreeMemory() > lFreeBytes;
            }
            catch (InterruptedException e)
            {
                // An interrupted sleep is reported as no memory, and the thread's interrupt flag
                // is restored for the caller.
                bFreeMemoryAvailable = false;
                Thread.currentThread().interrupt();
            }
        }
        
        return bFreeMemoryAvailable;
    }
}
