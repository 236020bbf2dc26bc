// Stand-in for the platform's time service contract: the current system time.
package kd.bos.service;

import java.util.Date;

public interface ITimeService {
    Date getCurrentSystemTime();
}
