/*
 * Empty skeleton of TradeFunction that lists the hooks a trade function overrides: variable setup,
 * input checks, pre-trade business checks, main processing and transaction logging. It also has a
 * hook for faulty client input and one for building the ResultVo, and every body is empty.
 */
package com.jalvirex.server;

import com.jalvirex.server.function.TradeFunction;

/**
 * 交易类功能模版
 */
public class TradeFunctionTemplate extends TradeFunction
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
     * 进行交易类业务的交易前的检查，比如前置检查，当业务较复杂时，可认为此处是此类分支的开始，将不同的业务在此开始分离
     */
    @Override
    public void checkBusiness()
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
     * 业务处理完之后的交易日志记录方法，用于统计交易完成结果
     */
    @Override
    public void addTransLog()
    {
    }

    /**
     * 当前台送入处理逻辑有误时，可以调用此方法
     */
    @Override
    public void onBusinessError()
    {
    }

    /**
     * 将最终的业务处理完之后的结果集组装成ResultVo返回回前台
     */
    @Override
    public ResultVo returnToClient()
    {
        // Gives back null, so no result is assembled.
        return null;
    }

}
