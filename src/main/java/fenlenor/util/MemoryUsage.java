/*
 * Measures heap growth between start and end. Each call runs the collector repeatedly before
 * reading used memory as total minus free, and end returns the difference. memorySizeToString
 * splits bytes into MB, KB and leftover bytes; for example, 1049600 gives "1MB 1KB 0BYTES".
 */
package fenlenor.util;

public class MemoryUsage {
    
    long usage;
    
    public void start() {
        garbageCollect();
        Runtime r = Runtime.getRuntime();
        usage = r.totalMemory() - r.freeMemory();
    }
    
    public long end() {
        garbageCollect();
        Runtime r = Runtime.getRuntime();
        return r.totalMemory() - r.freeMemory() - usage;
    }
    
    public String memorySizeToString(long l) {
        int MB = (int) (l / (1024 * 1024));
        l = l - (MB * 1024L * 1024L);
        int KB = (int) (l / 1024);
        l = l - (KB * 1024);
        return new String(MB + "MB " + KB + "KB " + l + "BYTES");
    }
    
    private void garbageCollect() {
        Runtime r = Runtime.getRuntime();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
        r.gc();
    }
    
}
