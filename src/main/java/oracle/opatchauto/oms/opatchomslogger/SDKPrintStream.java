/*
 * Redirects all output written through this stream to a per-thread PrintStream held in a static
 * synchronized map keyed by Thread. The constructor registers the given stream for the
 * constructing thread. Each overridden write, flush, close and checkError looks up the calling
 * thread's entry and forwards to it.
 */
package oracle.opatchauto.oms.opatchomslogger;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SDKPrintStream extends PrintStream
{
  /**
   * Holds one entry per thread that has constructed an instance; a second construction on the same
   * thread replaces that thread's stream.
   */
  private static Map threadMap = Collections.synchronizedMap(new HashMap());
  
  public SDKPrintStream(PrintStream outStream) throws IOException
  {
    super(outStream);
    threadMap.put(Thread.currentThread(), outStream);
  }
  
  public void flush()
  {
    // A thread with no registered stream gets a silent no-op here and in every other forwarding
    // method.
    PrintStream curStream = (PrintStream)threadMap.get(Thread.currentThread());
    if (curStream != null)
    {
      curStream.flush();
    }
  }
  
  public void close()
  {
    PrintStream curStream = (PrintStream)threadMap.get(Thread.currentThread());
    if (curStream != null)
    {
      curStream.close();
    }
  }
  
  public boolean checkError()
  {
    boolean error = false;
    PrintStream curStream = (PrintStream)threadMap.get(Thread.currentThread());
    if (curStream != null)
    {
      error = curStream.checkError();
    }
    // Reports false when the calling thread has no registered stream.
    return error;
  }
  
  public void write(int b)
  {
    PrintStream curStream = (PrintStream)threadMap.get(Thread.currentThread());
    if (curStream != null)
    {
      curStream.write(b);
    }
  }
  
  public void write(byte[] buf, int off, int len)
  {
    PrintStream curStream = (PrintStream)threadMap.get(Thread.currentThread());
    if (curStream != null)
    {
      curStream.write(buf, off, len);
    }
  }
  
  public void write(byte[] buff)
    throws IOException
  {
    PrintStream curStream = (PrintStream)threadMap.get(Thread.currentThread());
    if (curStream != null)
    {
      curStream.write(buff);
    }
  }
  
  public void write(String text)
    throws IOException
  {
    PrintStream curStream = (PrintStream)threadMap.get(Thread.currentThread());
    if (curStream != null)
    {
      // Sends the bytes from the platform default charset to the thread's stream.
      curStream.write(text.getBytes());
    }
  }
}
