// Stand-in for the platform's log factory: loggers over java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new JulLog(Logger.getLogger(type.getName()));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        private void log(Level level, String msg, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable cause = null;
            int n = args == null ? 0 : args.length;
            if (n > 0 && args[n - 1] instanceof Throwable) {
                cause = (Throwable) args[--n];
            }
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int i = 0;
            int at;
            while (msg != null && i < n && (at = msg.indexOf("{}", from)) >= 0) {
                sb.append(msg, from, at).append(args[i++]);
                from = at + 2;
            }
            if (msg != null) {
                sb.append(msg.substring(from));
            }
            logger.log(level, sb.toString(), cause);
        }

        public void debug(String msg, Object... args) {
            log(Level.FINE, msg, args);
        }

        public void info(String msg, Object... args) {
            log(Level.INFO, msg, args);
        }

        public void warn(String msg, Object... args) {
            log(Level.WARNING, msg, args);
        }

        public void warn(Throwable t) {
            log(Level.WARNING, String.valueOf(t), new Object[] {t});
        }

        public void error(String msg, Object... args) {
            log(Level.SEVERE, msg, args);
        }

        public void error(Throwable t) {
            log(Level.SEVERE, String.valueOf(t), new Object[] {t});
        }
    }
}
