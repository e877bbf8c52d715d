/*
 * Logger that discards messages at all five levels. The tag-based createLogger returns this same
 * instance, while the owner-based form delegates to Logger.DefaultImpls with this logger passed
 * in.
 */
package com.vk.push.common;

public final class EmptyLogger implements Logger {
   @Override
   public void verbose(String message, Throwable throwable) {
   }

   @Override
   public void debug(String message, Throwable throwable) {
   }

   @Override
   public void info(String message, Throwable throwable) {
   }

   @Override
   public void warn(String message, Throwable throwable) {
   }

   @Override
   public void error(String message, Throwable throwable) {
   }

   @Override
   public Logger createLogger(Object owner) {
      return Logger.DefaultImpls.createLogger(this, owner);
   }

   @Override
   public Logger createLogger(String tag) {
      return this;
   }
}
