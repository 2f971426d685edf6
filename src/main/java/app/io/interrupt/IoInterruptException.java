package app.io.interrupt;

import java.io.InterruptedIOException;

/** Signals an interrupted I/O operation. */
public class IoInterruptException extends InterruptedIOException
{
}
