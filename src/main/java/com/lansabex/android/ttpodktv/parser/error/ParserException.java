/*
 * Exception whose message joins an optional message, the position's text and the cause, each left
 * out when null, and which keeps the position's line and column, or -1 without a position. With a
 * cause, printStackTrace prints the message and then the cause's trace, holding the System.err
 * lock so the two stay together.
 */
package com.lansabex.android.ttpodktv.parser.error;

public class ParserException extends Exception
{
   protected Throwable cause;
   protected int line = -1;
   protected int column = -1;
   
   public ParserException(String message, ParserPosition position, Throwable cause)
   {
      super((message == null ? "" : message + " ") +
            (position == null ? "" : "(position:" + position.getPosition() + ") ") + 
            (cause == null ? "" : "caused by: " + cause));
      
      if (position != null)
      {
         line = position.getLine();
         column = position.getColumn();
      }
      
      this.cause = cause;
   }
   
   public void printStackTrace()
   {
      if (cause == null)
         super.printStackTrace();
      else
      {
         synchronized(System.err)
         {
            System.err.println(super.getMessage() + "; nested exception is:");
            cause.printStackTrace();
         }
      }
   }
}
