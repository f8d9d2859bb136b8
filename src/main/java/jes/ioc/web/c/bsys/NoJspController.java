/*
 * Renders the nojsp view with a script produced by merging the classpath template
 * vm/nojsp/nojsp.vm with one fixed nojspmsg value.
 */
package jes.ioc.web.c.bsys;

import jes.tools.EasyMap;
import jes.utils.TextTemplateUtil;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class NoJspController {

    @RequestMapping("nojsp.do")
    public String forNoJsp(ModelMap mm) {
        mm.put("script", TextTemplateUtil.mergingByClassPath("vm/nojsp/nojsp.vm",
                (new EasyMap()).putValue("nojspmsg", "hello nojsp!")));
        return "nojsp";
    }

}
