// Stand-in for the platform's time service: the clock of this process.
package kd.bos.service;

import java.util.Date;

public class TimeService implements ITimeService {
    @Override
    public Date getCurrentSystemTime() {
        return new Date();
    }
}
