/*
 * Exposes the back-office messaging service as AJAX endpoints whose return values Spring writes
 * into the response body. Every call goes to JesMessageService. Listing endpoints take the current
 * user from LoginManager and use it as the recipient or sender filter. Write endpoints turn the
 * service's integer result into an EasyResult4FormSubmit, and only a result of exactly 1 counts as
 * success.
 */
package jes.ioc.web.c.bsys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Message;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JesMessageService;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class JesMessageController {
	@Autowired
	private JesMessageService messageService;
	
	@ResponseBody
	@RequestMapping(value="getCurrentUserMessages.ajax")
	public List<Message> getCurrentUserMessages(){
		// Passes 0 and 99 as the service's paging arguments; the page-widget variant below passes
		// 0 and 5 for the same logged-in user.
		return this.messageService.getMsgsByToUser(LoginManager.getUserId(),0,99);
	}
	
	@ResponseBody
	@RequestMapping(value="getCurrentLimitUserMessagesForPage.ajax")
	public List<Message> getCurrentUserMessagesForPage(){
		return this.messageService.getMsgsByToUser(LoginManager.getUserId(),0,5);
	}
	
	@ResponseBody
	@RequestMapping(value="getMsgsBybaseMsgId.ajax")
	public List<Message> getMsgsBybaseMsgId(@RequestParam("baseMsgId") String baseMsgId){
		return this.messageService.getMsgsBybaseMsgId(baseMsgId);
	}
	
	@ResponseBody
	@RequestMapping(value="sendMessage.ajax")
	public EasyResult4FormSubmit sendMessage(Message m){
		// The Message is bound from request parameters; any result other than 1, including 0, is
		// reported as a failure.
		int result = this.messageService.sendMessage(m.getToUser(), m.getMsgBody(), "BSYS");
		if(result == 1){
			return new EasyResult4FormSubmit(true,"发送成功");
		}else{
			return new EasyResult4FormSubmit(false,"发送失败");
		}
	}
	
	@ResponseBody
	@RequestMapping(value="replyMessage.ajax")
	public EasyResult4FormSubmit replyMessage(Message m){
		int result = this.messageService.replyMessage(m.getMsgId(), m.getMsgBody(), "BSYS");
		if(result == 1){
			return new EasyResult4FormSubmit(true,"发送成功");
		}else{
			return new EasyResult4FormSubmit(false,"发送失败");
		}
	}
	
	@ResponseBody
	@RequestMapping(value="forwardMessage.ajax")
	public EasyResult4FormSubmit forwardMessage(Message m){
		// Forwarding is keyed on the bound baseMsgId rather than msgId, with the new body and
		// recipient taken from the same Message.
		int result = this.messageService.forwardMessage(m.getBaseMsgId(),m.getMsgBody(), m.getToUser(), "BSYS");
		if(result == 1){
			return new EasyResult4FormSubmit(true,"发送成功");
		}else{
			return new EasyResult4FormSubmit(false,"发送失败");
		}
	}
	
	@ResponseBody
	@RequestMapping(value="setExpiredFlag.ajax")
	public void setExpiredFlag(@RequestParam("msgId") String msgId,
			@RequestParam("expiredFlag") String expiredFlag){
		messageService.setExpiredFlag(msgId, expiredFlag);
	}
	
	@ResponseBody
	@RequestMapping(value="updateExpiredFlag.ajax")
	public EasyResult4FormSubmit updateExpiredFlag(@RequestParam("msgId") String msgId,
			@RequestParam("expiredFlag") String expiredFlag){
		// Makes the same service call as setExpiredFlag, but turns the returned count into a
		// result object in which 1 means success.
		int result = messageService.setExpiredFlag(msgId, expiredFlag);
		if(result == 1){
			return new EasyResult4FormSubmit(true,"成功");
		}else{
			return new EasyResult4FormSubmit(false,"失败");
		}
	}
	
	@ResponseBody
	@RequestMapping(value="searchUsers.ajax")
	public List<Map<String, String>> searchUsers(@RequestParam("query") String query){
		// A blank query returns null without calling the service.
		if(StringUtil.isBlank(query)){
			return null;
		}
		return messageService.searchUsers(query);
	}
	
	@ResponseBody
	@RequestMapping(value="getUserMessages.ajax")
	public Object getUserMessages(@RequestParam Map<String, String> params,
			@RequestParam("start") int start, @RequestParam("limit") int limit){
		Map<String, Object> result = new HashMap<String,Object>();
		List<Message> data;
		// params holds every request parameter, start and limit included; toUserFlag chooses a
		// recipient-only filter or one matching the logged-in user as either recipient or sender.
		if(StringUtil.isY(params.get("toUserFlag"))){
			params.put("f.TO_USER:eq",LoginManager.getUserId());
		}else{
			params.put("f.TO_USER|FROM_USER:eq",LoginManager.getUserId());
		}
		// The count is taken first so the page query is skipped when nothing matches; the response
		// then carries count 0 and an empty data list rather than null.
		long count = messageService.countUserMessages(params);
		if(0l < count){
			data = messageService.listUserMessages(params,start,limit);
		}else{
			data = new ArrayList<Message>();
		}
		result.put("count", count);
		result.put("data", data);
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value="getUserUnreadMessages.ajax")
	public Object getUserUnreadMessages(){
		Map<String, String> params = new HashMap<String,String>();
		// Only messages with EXPIRED_FLAG equal to W are requested, and toUserFlag Y selects the
		// recipient-only branch, with start 0 and limit 10.
		params.put("f.EXPIRED_FLAG:eq","W");
		params.put("toUserFlag", "Y");
		return this.getUserMessages(params, 0, 10);
	}
	
}
