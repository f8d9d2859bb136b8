/*
 * Checks that the sample page without a JSP is served as HTML carrying its message as a script
 * variable.
 */
package jes.ioc.web.c.bsys;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/** 任务 11：无 JSP 示例页 */
@SpringBootTest @AutoConfigureMockMvc @Transactional
class NoJspControllerTest {
	@Autowired MockMvc mvc;

	@Test
	void rendersSamplePage() throws Exception {
		mvc.perform(get("/nojsp.do")).andExpect(content().contentTypeCompatibleWith("text/html"))
				.andExpect(content().string(containsString("var nojspmsg = \"hello nojsp!\";")));
	}
}
