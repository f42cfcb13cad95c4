/*
 * Holds a fixed line and column pair that a parser reports, readable separately or together as one
 * text.
 */
package com.lansabex.android.ttpodktv.parser.error;

/**
 * Where a parser stopped: line and column, counted from 1.
 */
public class ParserPosition
{
   private final int line;
   private final int column;

   public ParserPosition(int line, int column)
   {
      this.line = line;
      this.column = column;
   }

   public String getPosition()
   {
      return line + ":" + column;
   }

   public int getLine()
   {
      return line;
   }

   public int getColumn()
   {
      return column;
   }
}
