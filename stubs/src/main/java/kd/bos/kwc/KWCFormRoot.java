// Stand-in for the platform's runtime root control of a web-component form: a plain container.
package kd.bos.kwc;

import kd.bos.form.container.Container;

public class KWCFormRoot extends Container {
}
