/*
 * Unchecked exception the registry throws for configuration failures, such as a missing or
 * duplicate service key or an interrupted wait, so callers need not declare it.
 */
package com.ixtator.identifies;

public class ConfigException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ConfigException()
    {
        super();
    }

    public ConfigException( String detailMessage, Throwable throwable )
    {
        super( detailMessage, throwable );
    }

    public ConfigException( String detailMessage )
    {
        super( detailMessage );
    }

    public ConfigException( Throwable throwable )
    {
        super( throwable );
    }
}
