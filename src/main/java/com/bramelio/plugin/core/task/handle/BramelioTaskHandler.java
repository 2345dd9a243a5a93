/*
 * Subclasses supply the three branches. handleTaskResult tests for "00" first, then for PE002's
 * name, and sends anything else to handleError.
 */
package com.bramelio.plugin.core.task.handle;

import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.utils.StringUtils;

/**
 * Hands a task's result to the branch that its respCode names.
 */
public abstract class BramelioTaskHandler {

	public void handleTaskResult(TaskMessage message) {
		if (StringUtils.isEquals("00", message.respCode)) {
			handleSuccess(message);
		} else if (StringUtils.isEquals(BRAMELIO_ERROR_CODE.PE002.name(), message.respCode)) {
			handleNetTimeOutError(message);
		} else {
			// PE004 and every gateway code other than "00" end up here.
			handleError(message);
		}
	}

	public abstract void handleSuccess(TaskMessage message);

	public abstract void handleError(TaskMessage message);

	public abstract void handleNetTimeOutError(TaskMessage message);
}
