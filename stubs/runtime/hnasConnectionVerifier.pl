#!/usr/bin/perl
# Stand-in for the HNAS SMU's connection check: nothing is contacted. It reads the SMUs, their
# credentials, servers and nodes from smu.conf in the working directory and writes the result XML
# that HnasConnectionVerifier.parseResultXml reads.
# Usage: perl hnasConnectionVerifier.pl <smuIp> <user> <password> <resultXml>
use strict;
use warnings;

die "usage: $0 <smuIp> <user> <password> <resultXml>\n" unless @ARGV == 4;
my ($smuIp, $user, $password, $resultXml) = @ARGV;

sub esc { my $s = shift; $s =~ s/&/&amp;/g; $s =~ s/</&lt;/g; $s =~ s/>/&gt;/g; return $s; }

open(my $conf, '<', 'smu.conf') or die "cannot read smu.conf: $!\n";
my ($known, @servers) = (0);
while (my $line = <$conf>) {
    $line =~ s/#.*//;
    my ($smu, $u, $p, $server, @nodes) = split ' ', $line;
    next unless defined $p && $smu eq $smuIp && $u eq $user && $p eq $password;
    $known = 1;
    push @servers, [$server, @nodes] if defined $server;
}
close($conf);

open(my $out, '>', $resultXml) or die "cannot write $resultXml: $!\n";
print $out "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Result>\n";
print $out "  <status>", ($known ? 'SUCCESS' : 'FAILED'), "</status>\n";
for my $s (@servers) {
    my ($server, @nodes) = @$s;
    print $out "  <Server>\n    <ip-address>", esc($server), "</ip-address>\n";
    for my $node (@nodes) {
        my ($id, $ip) = split /_/, $node, 2;
        print $out "    <Node><id>", esc($id), "</id><ip-address>", esc($ip // ''), "</ip-address></Node>\n";
    }
    print $out "  </Server>\n";
}
print $out "</Result>\n";
close($out);
