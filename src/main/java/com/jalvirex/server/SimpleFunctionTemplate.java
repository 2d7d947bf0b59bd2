/*
 * Empty skeleton of SimpleFunction that shows each hook a simple function overrides: variable
 * setup, input checks, business processing and building the ResultVo.
 */
package com.jalvirex.server;

import com.jalvirex.server.function.SimpleFunction;

public class SimpleFunctionTemplate extends SimpleFunction
{
    /**
     * 进行变量的初始化工作，比如功能号，未传入的可选变量设一个默认值等
     */
    @Override
    public void initVar()
    {
    }

    /**
     * 进行入参的格式检查，类型检查，必传项检查等工作
     */
    @Override
    public void checkInput()
    {
    }

    /**
     * 进行主要业务逻辑的处理工作，可以调用其他的方法
     */
    @Override
    public void processBusiness()
    {
    }

    /**
     * 将最终的业务处理完之后的结果集组装成ResultVo返回回前台
     */
    @Override
    public ResultVo returnToClient()
    {
        // Gives back null, so no ResultVo is built yet.
        return null;
    }
}
