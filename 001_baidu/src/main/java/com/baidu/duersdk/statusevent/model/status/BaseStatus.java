package com.baidu.duersdk.statusevent.model.status;

import com.baidu.duersdk.statusevent.model.ModelInterface;

/**
 * A device state that is kept and sent with every upload.
 */
public abstract class BaseStatus implements ModelInterface {
}
